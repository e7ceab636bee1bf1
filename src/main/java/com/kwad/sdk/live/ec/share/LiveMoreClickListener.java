/*
 * Opens the more-options panel from the live share button. Each tap, unless it follows the last
 * too quickly, builds a MorePanelParam, sends a feedback report and shows a MorePanelDialog.
 */
package com.kwad.sdk.live.ec.share;

import android.view.View;

import com.kwad.sdk.contentalliance.detail.photo.more.MoreOptionPresenter;
import com.kwad.sdk.contentalliance.detail.photo.more.MorePanelDialog;
import com.kwad.sdk.contentalliance.detail.photo.more.MorePanelParam;
import com.kwad.sdk.core.config.SdkConfigData;
import com.kwad.sdk.core.report.adlog.AdLogReporter;
import com.kwad.sdk.core.response.helper.AdTemplateHelper;
import com.kwad.sdk.live.slide.detail.overlay.LiveSharePresenter;
import com.kwad.sdk.mvp.Presenter;

import java.util.ArrayList;
import java.util.List;

public class LiveMoreClickListener extends LiveSharePresenter {

    @Override
    public void onClick(View v) {
        if (com.kwad.sdk.base.ui.UiUtils.isFastClick()) {
            return;
        }

        MorePanelParam panelParam =
                new MorePanelParam(
                        callerContext.adTemplate, 0) {
                    @Override
                    public List<Presenter> createPresenters() {
                        List<Presenter> presenters = new ArrayList<>();
                        // The option entry is added only when the SDK config enables it and the
                        // template is present and supports it; the copy-link entry is always
                        // added, last.
                        if (SdkConfigData.isMoreOptionEnabled() && getAdTemplate() != null) {
                            if (AdTemplateHelper.isMoreOptionSupported(getAdTemplate())) {
                                presenters.add(new MoreOptionPresenter());
                            }
                        }
                        presenters.add(new LiveCopyLinkClickListener());
                        return presenters;
                    }
                };

        // Sent before the dialog is shown, on every tap that passes the fast-click check.
        AdLogReporter.reportFeedback(callerContext.adTemplate);
        MorePanelDialog dialog = new MorePanelDialog(getContext(),
                panelParam) {
        };
        dialog.show();
    }
}
