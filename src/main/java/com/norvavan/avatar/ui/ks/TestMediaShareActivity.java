/*
 * Opens a content page from a share link. launch reads the link from a KsShareData and starts this
 * activity only if the link is non-empty, passing the position id and link as extras. onCreate
 * reads them back, loads the page by that link and puts its fragment into the container.
 */
package com.norvavan.avatar.ui.ks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.norvavan.avatar.R;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsContentPage;
import com.kwad.sdk.api.KsScene;

/**
 * 注意：此 Activity 仅用于演示 {@link KsContentPage.KsShareListener#onClickShareButton(String)} 的使用
 * 、以及 loadContentPageBySchema(KsScene, String) 的使用
 */
public class TestMediaShareActivity extends FragmentActivity {
    public static final String TAG = "TestMediaShareActivity";

    public static void launch(Context context, long posId, KsShareData shareData) {
        String shareSchema = shareData.getMediaShareUrl();
        // TextUtils.isEmpty catches both the null left by failed JSON parsing and the empty string
        // optString gives for a missing key; in either case no activity starts.
        if (TextUtils.isEmpty(shareSchema)) {
            Log.e(TAG, "shareSchema is null");
            return;
        }

        Intent intent = new Intent(context, TestMediaShareActivity.class);
        intent.putExtra("posId", posId);
        intent.putExtra("shareSchema", shareSchema);
        context.startActivity(intent);
    }


    private KsContentPage mContentPage;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_emptycontainer);
        intent = getIntent();
        // These extra names must match the ones written in launch; a missing posId reads as 0L.
        long posId = intent.getLongExtra("posId", 0L);
        String shareSchema = intent.getStringExtra("shareSchema");

        KsScene ksScene = new KsScene.Builder(posId)
                .build();
        // The page is resolved from the share link rather than loaded from the scene alone.
        mContentPage = KsAdSDK.getLoadManager()
                .loadContentPageBySchema(ksScene, shareSchema);
        Log.d(TAG, "TestHotPushActivity shareSchema= "+shareSchema);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, mContentPage.getFragment())
                .commitAllowingStateLoss();
    }
}
