/*
 * Shows a live page fragment built from a scene configured with values from the launching Intent.
 * initContentPage reads two integer commission rates and a comment string from the extras and
 * builds the scene. It then loads the live page and registers video, page, load, shopping-button
 * and side-button listeners, all of which only log. showContentPage places the page's fragment
 * into the container, so it must run after initContentPage has set the field.
 */
package com.norvavan.avatar.ui.ks;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.norvavan.avatar.R;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsContentPage;
import com.kwad.sdk.api.KsScene;

public class TestContentLivePageActivity extends FragmentActivity {

    public static final String TAG = "TestContentLive";

    /**
     * Set in initContentPage and read by showContentPage; it is null until the first of those
     * calls.
     */
    private KsContentPage mKsContentLivePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_live_page);
        initContentPage();
        showContentPage();
    }

    private void initContentPage() {
        // Absent extras give 0 for both rates; "key3" has no default and is null when missing, and
        // that null then goes into setComment.
        int userCommRateBuying = getIntent().getIntExtra("key1",0);
        int userCommRateSharing = getIntent().getIntExtra("key2",0);
        String commission = getIntent().getStringExtra("key3");
        //传入快手分配的广告位ID
        long posId = TestPosId.POSID_CONTENT_PAGE.posId;
        //创建获取组件所使用的scene对象
        KsScene.Builder builder = new KsScene.Builder(posId)
                //可选字段，设置后跳转链接包含promoteId字段
                        .promoteId("YOUR_PROMOTE_ID")
                //可选字段，备注信息
                .setComment(commission)
                //可选字段，购买商品的佣金比例
                .setUserCommRateBuying(userCommRateBuying)
                //可选字段，转发的佣金比例
                .setUserCommRateSharing(userCommRateSharing)
                //可选，返回按钮的深度链接
                .setBackUrl("ksad://returnback");

        // Every option chained above goes into this single scene, and the live page below is
        // loaded from it.
        KsScene ksContentScene = builder.build();
        //获取组件
        mKsContentLivePage = KsAdSDK.getLoadManager().loadLivePage(ksContentScene);
        // 添加视频播放状态事件监听
        mKsContentLivePage.setVideoListener(new KsContentPage.VideoListener() {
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
                // Only the item is logged; the what and extra error codes are dropped.
                Log.d(TAG, "onVideoPlayError item=" + item);
            }
        });
        // 添加页面状态事件监听
        mKsContentLivePage.setPageListener(new KsContentPage.PageListener() {
            @Override
            public void onPageEnter(KsContentPage.ContentItem item) {
                Log.d(TAG, "onPageEnter item=" + item);
            }
            @Override
            public void onPageResume(KsContentPage.ContentItem item) {
                Log.d(TAG, "onPageResume item=" + item);
            }
            @Override
            public void onPagePause(KsContentPage.ContentItem item) {
                Log.d(TAG, "onPagePause item=" + item);
            }
            @Override
            public void onPageLeave(KsContentPage.ContentItem item) {
                Log.d(TAG, "onPageLeave item=" + item);
            }
        });

        //添加页面加载状态事件监听
        mKsContentLivePage.addPageLoadListener(new KsContentPage.OnPageLoadListener() {
            // pageItemCount is passed to both start and finish but never logged; only onLoadError
            // reports any detail, through its message.
            @Override
            public void onLoadStart(KsContentPage page, int pageItemCount) {
                Log.d(TAG, "onLoadData start");
            }
            @Override
            public void onLoadFinish(KsContentPage page, int pageItemCount) {
                Log.d(TAG, "onLoadData finished");
            }
            @Override
            public void onLoadError(KsContentPage page, String msg) {
                Log.d(TAG, "onLoadDataError，Msg is:" + msg);
            }
        });
        //可选，添加直播间事件中商品/购物车按钮点击回调
        mKsContentLivePage.setEcBtnClickListener(new KsContentPage.KsEcBtnClickListener() {
            // These callbacks only log; the liveId string is written out exactly as received.
            @Override
            public void onOpenKwaiBtnClick() {
                Log.d(TAG, "onOpenKwaiBtnClick");
            }
            @Override
            public void onGoShoppingBtnClick(String liveId) {
                Log.d(TAG, "onGoShoppingBtnClick:" + liveId);
            }
            @Override
            public void onCurrentGoodCardClick(String liveId) {
                Log.d(TAG, "onCurrentGoodCardClick:" + liveId);
            }
        });
        //可选，添加右侧按钮点击回调
        mKsContentLivePage.setVideoBtnClickListener(new KsContentPage.KsVideoBtnClickListener() {
            // itemType values are logged raw; no mapping to names is done here, unlike
            // setFloatingPageStatus in the content-page screen.
            @Override
            public void onCommentsClick(int itemType) {
                Log.d(TAG, "onCommentsClick:" + itemType);
            }
            @Override
            public void onClickLikeBtn(int itemType, boolean like) {
                Log.d(TAG, "onClickLikeBtn:" + itemType + "like state:"+like);
            }
            @Override
            public void onAvatarClick(int itemType) {
                Log.d(TAG, "onAvatarClick:" + itemType);
            }
        });

    }
    /**
     * Replaces whatever is in the container with the live fragment; commitAllowingStateLoss avoids
     * an exception if this runs after state is saved.
     */
    private void showContentPage() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        //添加组件到界面中
        supportFragmentManager.beginTransaction().replace(R.id.container, mKsContentLivePage.getFragment()).commitAllowingStateLoss();
    }

}
