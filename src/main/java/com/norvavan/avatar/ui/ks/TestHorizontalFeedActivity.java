/*
 * Loads a horizontal feed page for its own position id and shows its fragment in the container.
 * initContentPage builds the scene, loads the page and calls initListener, all before
 * showContentPage commits the fragment. This order puts the listeners in place first and makes
 * sure the field is non-null when showContentPage reads it. Every callback only logs.
 */
package com.norvavan.avatar.ui.ks;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.norvavan.avatar.R;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsContentPage;
import com.kwad.sdk.api.KsHorizontalFeedPage;
import com.kwad.sdk.api.KsScene;

public class TestHorizontalFeedActivity extends FragmentActivity {

    private static final String TAG = "HorizontalFeed";
    private KsHorizontalFeedPage mKsHorizontalFeedPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_content_feed_page_1);

        initContentPage();
        showContentPage();
    }


    private void initContentPage() {
        //传入快手分配的广告位ID
        long posId = TestPosId.POSID_HORIZONTAL_FEED_PAGE.posId;
        //创建获取组件所使用的scene对象
        KsScene.Builder builder = new KsScene.Builder(posId);
        KsScene ksContentScene = builder.build();
        //获取组件
        mKsHorizontalFeedPage = KsAdSDK.getLoadManager().loadHorizontalFeedPage(ksContentScene);

        // Listeners attach here, inside initContentPage, so they are registered before onCreate
        // reaches showContentPage.
        initListener();
    }

    private void showContentPage() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        //添加组件到界面中
        supportFragmentManager.beginTransaction().replace(R.id.container, mKsHorizontalFeedPage.getFragment()).commitAllowingStateLoss();
    }

    private void initListener() {
        // 添加视频播放状态事件监听
        mKsHorizontalFeedPage.setVideoListener(new KsContentPage.VideoListener() {
            @Override
            public void onVideoPlayStart(KsContentPage.ContentItem item) {
                Log.d(TAG, "onVideoPlayStart item=" + item);
            }

            @Override
            public void onVideoPlayPaused(KsContentPage.ContentItem item) {
                Log.d(TAG, "onVideoPlayPaused item=" + item);
            }

            @Override
            public void onVideoPlayResume(KsContentPage.ContentItem item) {
                Log.d(TAG, "onVideoPlayResume item=" + item);
            }

            @Override
            public void onVideoPlayCompleted(KsContentPage.ContentItem item) {
                Log.d(TAG, "onVideoPlayCompleted item=" + item);
            }

            @Override
            public void onVideoPlayError(KsContentPage.ContentItem item, int what, int extra) {
                // The what and extra error codes are ignored; only the item is logged.
                Log.d(TAG, "onVideoPlayError item=" + item);
            }
        });
        // Both hooks receive the page's root ViewGroup but only log; no views are added to it or
        // removed from it here.
        mKsHorizontalFeedPage.setExternalViewControlListener(new KsContentPage.ExternalViewControlListener() {
            @Override
            public void addView(ViewGroup rootView) {
                Log.d(TAG, "addView");

            }

            @Override
            public void removeView(ViewGroup rootView) {
                Log.d(TAG, "removeView");
            }
        });
    }


}
