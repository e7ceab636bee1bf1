/*
 * Stand-in for the Kuaishou content SDK's horizontal feed page: an empty page. Its fragment shows
 * no feed; the external-view listener gets addView(root) when the page's view is made and
 * removeView(root) when it goes. The video listener is kept but never called (nothing plays).
 */
package com.kwad.sdk.api;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class KsHorizontalFeedPage implements KsPageFragment.Host {

    private final KsScene scene;
    private KsContentPage.VideoListener videoListener;
    private KsContentPage.ExternalViewControlListener externalViewControlListener;
    private KsPageFragment fragment;

    KsHorizontalFeedPage(KsScene scene) {
        this.scene = scene;
    }

    public Fragment getFragment() {
        if (fragment == null) {
            fragment = new KsPageFragment();
            fragment.setHost(this);
        }
        return fragment;
    }

    public void setVideoListener(KsContentPage.VideoListener listener) {
        videoListener = listener;
    }

    public void setExternalViewControlListener(KsContentPage.ExternalViewControlListener listener) {
        externalViewControlListener = listener;
    }

    @Override
    public void onPageViewCreated(ViewGroup root) {
        if (externalViewControlListener != null) externalViewControlListener.addView(root);
    }

    @Override
    public void onPageViewDestroyed(ViewGroup root) {
        if (externalViewControlListener != null) externalViewControlListener.removeView(root);
    }
}
