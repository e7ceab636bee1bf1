/*
 * Shows one native express ad in a full-width banner container. onCreate builds the ad loader with
 * a size from getMyADSize and a listener, sets browser and download-confirm options, then requests
 * ads. When the list arrives, the listener swaps the previous ad view for the first new one,
 * renders it and attaches it to the container. The shown view is kept in a field so that the next
 * load and onDestroy can destroy it. The other callbacks and the pause and resume hooks only log.
 */
package com.norvavan.avatar.ui.avatar;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvavan.avatar.R;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class TestActivity extends Activity {

    private static final String TAG = "Logger";
    private NativeExpressAD nativeExpressAD;
    /**
     * Ad view currently attached to the container, or null before the first load; whatever
     * replaces it, or the activity ending, must call destroy on it.
     */
    private NativeExpressADView nativeExpressADView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // Final so the anonymous listener below can reach it; the load callback puts the ad view
        // into this frame.
        final FrameLayout container = (FrameLayout) findViewById(R.id.fl_banner);


        nativeExpressAD = new NativeExpressAD(this, getMyADSize(), "YOUR_APP_ID",
                "YOUR_POS_ID", new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                // 请求广告失败
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                // 广告加载成功
                if (nativeExpressADView != null) {
                    // A reload replaces the shown ad, so the old view is destroyed before the
                    // field is overwritten and its reference lost.
                    nativeExpressADView.destroy();
                }
                // 将广告View加到自己的ViewGroup中
                if (container.getVisibility() != View.VISIBLE) {
                    container.setVisibility(View.VISIBLE);
                }
                // Clearing children keeps at most one ad view in the frame; for example, a second
                // load leaves only the new view instead of two stacked views.
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                // Only the first entry of the returned list is shown; the others are destroyed.
                nativeExpressADView = adList.get(0);
                // Starts at index 1 because index 0 is now the shown view; with a list of three,
                // entries 1 and 2 are destroyed.
                for (int i = 1; i < adList.size(); i++) {
                    adList.get(i).destroy();
                }
                // render is requested before the view joins the container; its outcome is reported
                // through onRenderSuccess or onRenderFail.
                nativeExpressADView.render();
                container.addView(nativeExpressADView);
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "onADExposure");
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "onADCloseOverlay");
            }
        });
        // Both options are set on the loader itself before the request is issued two lines below.
        nativeExpressAD.setBrowserType(BrowserType.Default);
        nativeExpressAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
        // The request is asynchronous; results come back through onADLoaded or onNoAD on the
        // listener above.
        nativeExpressAD.loadAD(12);

    }

    /**
     * Uses the standard layout constants rather than pixel sizes, so the width fills the parent
     * and the height follows the content.
     */
    private ADSize getMyADSize() {
        // 宽度占满，高度自适应
        return new ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // 销毁广告View
        if (nativeExpressADView != null) {
            // Releases the ad view that is still shown when the activity goes away; null means no
            // ad ever loaded.
            nativeExpressADView.destroy();
        }
    }

    /**
     * 当有其他的activity覆盖在原来的activity之上，或者是锁屏状态下onPause会被执行，onPause执行代表这activity执行不活跃或者不显示在前台
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    /**
     * 唤醒手机或者解锁手机，onResume会被 执行,onResume执行代表这activity正在显示或者获取到焦点
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }
}
