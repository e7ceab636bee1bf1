/*
 * Stand-in for the Kuaishou content SDK's content / live page: an empty page. Its fragment shows
 * nothing; when the fragment's view is made, page-load listeners get onLoadStart(page, 0) and
 * onLoadError(page, msg) because no content can be loaded here. The other listeners are kept but
 * never called (no item is ever shown or played). The page offers no slot for sub items, and
 * sub items handed in are kept.
 */
package com.kwad.sdk.api;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class KsContentPage implements KsPageFragment.Host {

    private static final String NO_CONTENT = "no content available";

    public static class ContentItem {
        public int position;
        public int materialType;
    }

    public interface PageListener {
        void onPageEnter(ContentItem item);

        void onPageResume(ContentItem item);

        void onPagePause(ContentItem item);

        void onPageLeave(ContentItem item);
    }

    public interface VideoListener {
        void onVideoPlayStart(ContentItem item);

        void onVideoPlayPaused(ContentItem item);

        void onVideoPlayResume(ContentItem item);

        void onVideoPlayCompleted(ContentItem item);

        void onVideoPlayError(ContentItem item, int what, int extra);
    }

    public interface KsShareListener {
        void onClickShareButton(String shareData);
    }

    public interface OnPageLoadListener {
        void onLoadStart(KsContentPage page, int pageItemCount);

        void onLoadFinish(KsContentPage page, int pageItemCount);

        void onLoadError(KsContentPage page, String msg);
    }

    public interface KsEcBtnClickListener {
        void onOpenKwaiBtnClick();

        void onGoShoppingBtnClick(String liveId);

        void onCurrentGoodCardClick(String liveId);
    }

    public interface KsVideoBtnClickListener {
        void onCommentsClick(int itemType);

        void onClickLikeBtn(int itemType, boolean like);

        void onAvatarClick(int itemType);
    }

    public interface ExternalViewControlListener {
        void addView(ViewGroup rootView);

        void removeView(ViewGroup rootView);
    }

    /**
     * An item the host app places between the page's items.
     */
    public abstract static class SubShowItem {
        public abstract View instantiateItem();

        public void onPageVisibleChange(boolean isVisible) {
        }

        public void onPageCreate() {
        }

        public void onPageResume() {
        }

        public void onPagePause() {
        }

        public void onPageDestroy() {
        }

        public abstract int getItemViewType();
    }

    private final KsScene scene;
    private final List<OnPageLoadListener> pageLoadListeners = new ArrayList<>();
    private final List<SubShowItem> subItems = new ArrayList<>();
    private PageListener pageListener;
    private VideoListener videoListener;
    private KsShareListener shareListener;
    private KsEcBtnClickListener ecBtnClickListener;
    private KsVideoBtnClickListener videoBtnClickListener;
    private boolean addSubEnable;
    private KsPageFragment fragment;

    KsContentPage(KsScene scene) {
        this.scene = scene;
    }

    public Fragment getFragment() {
        if (fragment == null) {
            fragment = new KsPageFragment();
            fragment.setHost(this);
        }
        return fragment;
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setShareListener(KsShareListener listener) {
        shareListener = listener;
    }

    public void addPageLoadListener(OnPageLoadListener listener) {
        if (listener != null) pageLoadListeners.add(listener);
    }

    public void setEcBtnClickListener(KsEcBtnClickListener listener) {
        ecBtnClickListener = listener;
    }

    public void setVideoBtnClickListener(KsVideoBtnClickListener listener) {
        videoBtnClickListener = listener;
    }

    public void setAddSubEnable(boolean enable) {
        addSubEnable = enable;
    }

    /**
     * The empty page has no slot between items.
     */
    public int getSubCountInPage() {
        return 0;
    }

    /**
     * Kept only when sub items were enabled with setAddSubEnable(true).
     */
    public void addSubItem(List<SubShowItem> items) {
        if (addSubEnable && items != null) subItems.addAll(items);
    }

    @Override
    public void onPageViewCreated(ViewGroup root) {
        for (OnPageLoadListener listener : new ArrayList<>(pageLoadListeners)) {
            listener.onLoadStart(this, 0);
            listener.onLoadError(this, NO_CONTENT);
        }
    }

    @Override
    public void onPageViewDestroyed(ViewGroup root) {
    }
}
