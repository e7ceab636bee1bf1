/*
 * Shows the ad logo on the live detail page for ad templates and hides it otherwise. The logo view
 * is found in onCreate, and onBind binds the current template to it only when that template is an
 * ad.
 */
package com.kwad.sdk.live.kwai;

import android.view.View;

import com.kwad.sdk.R;
import com.kwad.sdk.widget.KsLogoView;

public class LiveAdLogoPresenter extends com.kwad.sdk.contentalliance.detail.DetailBasePresenter {

    private KsLogoView logoView;

    @Override
    protected void onBind() {
        super.onBind();

        if (com.kwad.sdk.core.response.helper.AdTemplateHelper.isAd(callerContext.adTemplate)) {
            logoView.bindAdTemplate(callerContext.adTemplate);
            logoView.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        logoView = (KsLogoView) findViewById(R.id.ksad_ad_logo);
    }
}
