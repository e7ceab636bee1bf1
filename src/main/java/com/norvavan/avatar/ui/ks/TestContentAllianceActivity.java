/*
 * Hosts a content-feed page fragment and mirrors its callbacks into four status TextViews.
 * onCreate sets the layout, then initView binds the buttons and text views. initContentPage then
 * loads the page, registers page, video and share listeners, and commits the page's fragment into
 * the container. initView must run first because every page and video callback writes into the
 * TextViews it looks up. Tapping share in the feed turns the payload into a KsShareData and opens
 * TestMediaShareActivity for that link under the same position id.
 */
package com.norvavan.avatar.ui.ks;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.norvavan.avatar.R;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsContentPage;
import com.kwad.sdk.api.KsScene;

public class TestContentAllianceActivity extends FragmentActivity {

    /**
     * Loaded once in initContentPage; its fragment fills the container and its listeners drive the
     * status views.
     */
    private KsContentPage mKsContentPage;


    private TextView mItemPosition;
    private TextView mItemType;
    private TextView mItemPageStatus;
    private TextView mItemVideoStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_emptycontainer);

        AppImmersiveUtils.startImmersiveMode(this, Color.TRANSPARENT, false);

        initView();
        initContentPage();
    }

    private void initView() {
        // Hides that layout section; the pause and resume buttons use static SDK calls rather than
        // going through mKsContentPage.
        findViewById(R.id.ksad_test_content_layout).setVisibility(View.GONE);
        findViewById(R.id.test_pause_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KsAdSDK.pauseCurrentPlayer();
            }
        });
        findViewById(R.id.test_resume_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KsAdSDK.resumeCurrentPlayer();
            }
        });

        mItemType = (TextView) findViewById(R.id.item_type);
        mItemPosition = (TextView) findViewById(R.id.item_position);
        mItemPageStatus = (TextView) findViewById(R.id.item_page_status);
        mItemVideoStatus = (TextView) findViewById(R.id.item_video_status);
    }

    private void initContentPage() {
        // The scene carries only the position id; the share listener below passes the same id on
        // to the share page.
        KsScene.Builder builder = new KsScene.Builder(TestPosId.POSID_CONTENT_PAGE.posId);
        KsScene ksContentScene = builder.build();
        mKsContentPage = KsAdSDK.getLoadManager().loadContentPage(ksContentScene);
        // showContentPage dereferences mKsContentPage, so loading comes first; listeners are
        // registered before the fragment is committed.
        initListener();
        showContentPage();
    }

    private void showContentPage() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // commitAllowingStateLoss does not throw if the activity state has already been saved, but
        // the transaction may then be lost on restore.
        supportFragmentManager.beginTransaction().replace(R.id.container, mKsContentPage.getFragment()).commitAllowingStateLoss();
    }

    private void initListener() {
        mKsContentPage.setPageListener(new KsContentPage.PageListener() {
            @Override
            public void onPageEnter(KsContentPage.ContentItem item) {
                Log.d("ContentPage", "页面Enter:" + item);
                // Each page transition updates the position, type and page labels together; the
                // video label is left unchanged.
                setFloatingPageStatus(item, "Enter");
            }

            @Override
            public void onPageResume(KsContentPage.ContentItem item) {
                Log.d("ContentPage", "页面Resume:" + item);
                setFloatingPageStatus(item, "Resume");
            }

            @Override
            public void onPagePause(KsContentPage.ContentItem item) {
                Log.d("ContentPage", "页面Pause" + item);
                setFloatingPageStatus(item, "Pause");
            }

            @Override
            public void onPageLeave(KsContentPage.ContentItem item) {
                Log.d("ContentPage", "页面Leave: " + item);
                setFloatingPageStatus(item, "Leave");
            }
        });
        mKsContentPage.setVideoListener(new KsContentPage.VideoListener() {
            @Override
            public void onVideoPlayStart(KsContentPage.ContentItem item) {
                Log.d("ContentPage", "视频PlayStart: " + item);
                setFloatingVideoStatus("PlayStart");
            }

            @Override
            public void onVideoPlayPaused(KsContentPage.ContentItem item) {
                Log.d("ContentPage", "视频PlayPaused: " + item);
                setFloatingVideoStatus("PlayPaused");
            }

            @Override
            public void onVideoPlayResume(KsContentPage.ContentItem item) {
                Log.d("ContentPage", "视频PlayResume: " + item);
                setFloatingVideoStatus("PlayResume");
            }

            @Override
            public void onVideoPlayCompleted(KsContentPage.ContentItem item) {
                Log.d("ContentPage", "视频PlayCompleted: " + item);
                setFloatingVideoStatus("PlayCompleted");
            }

            @Override
            public void onVideoPlayError(KsContentPage.ContentItem item, int what, int extra) {
                Log.d("ContentPage", "视频PlayError: " + item);
                setFloatingVideoStatus("PlayError");
            }
        });
        mKsContentPage.setShareListener(new KsContentPage.KsShareListener() {
            @Override
            public void onClickShareButton(String shareData) {
                Log.d("ContentPage", "TestContentAllianceActivity onClickShareButton shareData: " + shareData);
                // This never throws; a bad payload gives a KsShareData with null fields, and
                // launch then returns without opening anything.
                KsShareData ksShareData = new KsShareData(shareData);
                TestMediaShareActivity.launch(TestContentAllianceActivity.this, TestPosId.POSID_CONTENT_PAGE.posId, ksShareData);
            }
        });
    }

    /**
     * Writes three labels from one item, with materialType picking the type name: materialType 2
     * shows "item type: ad", and any value outside 1 to 3 keeps "unknown".
     */
    private void setFloatingPageStatus(KsContentPage.ContentItem item, String status) {
        mItemPosition.setText("item position: " + item.position);
        String typeName = "unknown";
        switch (item.materialType) {
            case 1:
                typeName = "content";
                break;
            case 2:
                typeName = "ad";
                break;
            case 3:
                typeName = "third ad";
                break;
            default:
                break;
        }
        mItemType.setText("item type: " + typeName);
        mItemPageStatus.setText("item page: " + status);
    }

    /**
     * Only the video label changes; the item passed to the video callbacks is logged but not
     * shown.
     */
    private void setFloatingVideoStatus(String status) {
        mItemVideoStatus.setText("item videoStatus: " + status);
    }
}
