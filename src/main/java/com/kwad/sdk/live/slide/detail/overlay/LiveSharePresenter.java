/*
 * Controls the share button, which is hidden for ad templates and shown otherwise. A click that is
 * not flagged as too fast reports the share click and then opens a share dialog for the current
 * template.
 */
package com.kwad.sdk.live.slide.detail.overlay;

import android.view.View;

import com.kwad.sdk.R;
import com.kwad.sdk.contentalliance.detail.DetailBasePresenter;
import com.kwad.sdk.contentalliance.detail.photo.share.ShareDialog;
import com.kwad.sdk.contentalliance.detail.photo.share.ShareParam;
import com.kwad.sdk.core.report.ReportUploader;
import com.kwad.sdk.core.response.helper.AdTemplateHelper;
import com.kwad.sdk.ui.kwai.UiUtils;

public class LiveSharePresenter extends DetailBasePresenter implements View.OnClickListener {
  private View shareButton;

  @Override
  protected void onBind() {
    super.onBind();
    if (AdTemplateHelper.isAd(callerContext.adTemplate)) {
      shareButton.setVisibility(View.GONE);
    } else {
      shareButton.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onCreate() {
    super.onCreate();
    shareButton = findViewById(R.id.ksad_share_btn);
    shareButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Taps that UiUtils.isFastClick flags as too quick are ignored.
    if (UiUtils.isFastClick()) {
      return;
    }
    // The share parameters are built from callerContext on every click, so the dialog always
    // refers to the item bound at that moment.
    ShareParam shareParam = new ShareParam(callerContext.adTemplate, 1);
    ReportUploader.reportShareClick(callerContext.adTemplate);
    ShareDialog dialog = new ShareDialog(getContext(), shareParam);
    dialog.show();
  }
}
