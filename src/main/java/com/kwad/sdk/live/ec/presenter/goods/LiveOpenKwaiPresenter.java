/*
 * Shows a button that opens the Kwai app on the live stream. The button is hidden for download ads
 * or when the config turns this jump off. A tap passes the debounce, notifies the caller's
 * listener, reports a click carrying element type 133, then opens Kwai using the live jump URL
 * with that same value.
 */
package com.kwad.sdk.live.ec.presenter.goods;

import android.view.View;

import com.kwad.sdk.R;
import com.kwad.sdk.contentalliance.detail.DetailPresenter;
import com.kwad.sdk.core.config.KsConfig;
import com.kwad.sdk.core.report.adlog.AdLogReporter;
import com.kwad.sdk.core.response.helper.AdTemplateHelper;
import com.kwad.sdk.ec.jump.EcJumpHelper;
import com.kwad.sdk.live.mode.LiveInfoHelper;
import com.kwad.sdk.ui.kwai.KsViewUtils;

import java.util.HashMap;
import java.util.Map;

public class LiveOpenKwaiPresenter extends DetailPresenter implements View.OnClickListener {

    private View openKwaiButton;

    @Override
    protected void onBind() {
        super.onBind();

        // Visibility is recomputed on each bind, so a reused view follows the current ad template.
        openKwaiButton.setVisibility(AdTemplateHelper.isDownloadAd(callerContext.adTemplate) ||
                !KsConfig.isOpenKwaiEnabled() ? View.GONE : View.VISIBLE);

    }


    @Override
    protected void onInitViews() {
        super.onInitViews();
        openKwaiButton = findViewById(R.id.ksad_live_bottom_open_kwai);
        openKwaiButton.setOnClickListener(this);
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
    }

    @Override
    public void onClick(View view) {
        if (KsViewUtils.isFastClick()) {
            return;
        }
        if (view == openKwaiButton) {
            if (callerContext.ecConfig.listener != null) {
                callerContext.ecConfig.listener.onOpenKwaiBtnClick();
            }
            // The element type in the report matches the value passed to openKwai below.
            Map<String, Object> itemInfo = new HashMap<String, Object>();
            itemInfo.put("elementType", 133);

            AdLogReporter.reportClick(callerContext.adTemplate, itemInfo);

            EcJumpHelper.openKwai(getContext(), callerContext.adTemplate, callerContext.ecConfig.scene.getBackUrl(),
                    133, callerContext.ecConfig.scene.getPromoteId(),
                    LiveInfoHelper.getLiveJumpUrl(callerContext.adTemplate), LiveInfoHelper.getJumpSource(callerContext.adTemplate),
                    LiveInfoHelper.getJumpExtra(callerContext.adTemplate));
        }
    }

}
