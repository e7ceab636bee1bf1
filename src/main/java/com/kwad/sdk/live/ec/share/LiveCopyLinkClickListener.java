/*
 * Copies the live room's link code to the clipboard from the more panel's copy-link entry and
 * shows a toast when something was copied. After that, the item click listener is notified, and an
 * AdLogEvent of type 303 is queued whenever a template exists, even if nothing was copied.
 */
package com.kwad.sdk.live.ec.share;

import android.text.TextUtils;
import android.view.View;

import com.kwad.sdk.contentalliance.detail.photo.more.MoreItemPresenter;
import com.kwad.sdk.core.report.AdLogEvent;
import com.kwad.sdk.core.report.ReportQueue;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.utils.ClipboardUtils;
import com.kwad.sdk.utils.ToastUtils;

public class LiveCopyLinkClickListener extends MoreItemPresenter {

    @Override
    public void onClick(View v) {
        AdTemplate adTemplate = panelParam.getAdTemplate();
        // Copying needs a template, live info and a non-empty link code; a missing piece skips
        // only the clipboard and toast.
        if (adTemplate != null
                && adTemplate.mLiveInfo != null
                && !TextUtils.isEmpty(adTemplate.mLiveInfo.linkCode)) {
            ClipboardUtils.copyText(
                    getContext(), "ksadsdk_share_url", adTemplate.mLiveInfo.linkCode);
            ToastUtils.showToast(getContext(), "链接已经复制，快分享给好友吧");
        }

        if (itemClickListener != null) {
            itemClickListener.onItemClick(this);
        }

        if (adTemplate != null) {
            ReportQueue.add(new AdLogEvent(303, adTemplate, null));
        }
    }
}
