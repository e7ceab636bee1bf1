/*
 * Shows an action button on the live detail page for ad templates only, and turns taps on it into
 * ad clicks. The button is looked up and wired in onCreate, so onBind, which sets its visibility
 * for each bound template, relies on onCreate having run first. Clicks go through the shared ad
 * click handler, which reports the click back through its callback.
 */
package com.kwad.sdk.live.kwai;

import android.view.View;
import android.widget.TextView;

import com.kwad.sdk.R;
import com.kwad.sdk.core.config.SdkConfigManager;
import com.kwad.sdk.core.download.helper.AdClickHandler;
import com.kwad.sdk.core.report.AdReportManager;
import com.kwad.sdk.utils.ClickHelper;
import com.kwad.sdk.utils.ClickUtils;

public class LiveAdActionPresenter extends com.kwad.sdk.contentalliance.detail.DetailBasePresenter implements View.OnClickListener {

    private TextView actionButton;

    @Override
    protected void onBind() {
        super.onBind();
        actionButton.setVisibility(com.kwad.sdk.core.response.helper.AdTemplateHelper.isAd(callerContext.adTemplate)
                ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        actionButton = (TextView) findViewById(R.id.ksad_live_ad_actionbar);
        actionButton.getPaint().setFakeBoldText(true);
        actionButton.setOnClickListener(this);

        // The label is resolved by the SDK config, which is given the bundled action-title string
        // resource as its argument.
        actionButton.setText(SdkConfigManager.getLiveActionTitle(actionButton.getResources()
                .getString(R.string.ksad_live_ad_action_title)));
    }

    @Override
    public void onClick(View v) {
        // Taps that the click utility flags as repeats are dropped before any handling or
        // reporting.
        if (ClickUtils.isRepeatedClick()) {
            return;
        }

        if (v == actionButton) {
            AdClickHandler.handleAdClick(v.getContext(), callerContext.adTemplate,
                    new AdClickHandler.ClickCallback() {
                        @Override
                        public void onAdClicked() {
                            AdReportManager.reportAdClick(LiveAdActionPresenter.this.callerContext.adTemplate, 1,
                                    (ClickHelper.ClickInfo) null);
                        }
                    }, callerContext.apkDownloadHelper, false);
        }
    }
}
