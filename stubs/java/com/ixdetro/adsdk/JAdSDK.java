/*
 * Stand-in for the ixdetro ad SDK entry point: no ad is ever shown. The splash ends at once
 * through the listener's shouldLaunch(), native ads are never prepared, and inter-recommend
 * loads fail through their listener. The SDK's ad server is not contacted.
 */
package com.ixdetro.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ixdetro.adsdk.listener.INovaListener;
import com.ixdetro.adsdk.listener.SplashAdListener;

public class JAdSDK {

    private static final JAdSDK INSTANCE = new JAdSDK();

    private final SplashAd splash = new SplashAd();
    private final NativeAd nativeAd = new NativeAd();
    private final InterRecommendAd interRecommend = new InterRecommendAd();

    private JAdSDK() {
    }

    /**
     * The context is not kept: there is no ad to load with it.
     */
    public static JAdSDK with(Context context) {
        return INSTANCE;
    }

    public SplashAd getSplash() {
        return splash;
    }

    public NativeAd getNative() {
        return nativeAd;
    }

    public InterRecommendAd getInterRecommend() {
        return interRecommend;
    }

    public static class SplashAd {
        /**
         * Leaves the container empty and posts shouldLaunch() on the main looper, so the caller
         * goes on after its own onCreate/post has returned.
         */
        public void loadSplash(ViewGroup container, final SplashAdListener listener) {
            if (listener == null) return;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.shouldLaunch();
                }
            });
        }
    }

    public static class NativeAd {
        /**
         * Nothing to prepare: no ad source is available.
         */
        public void init() {
        }

        public boolean isAdPrepared() {
            return false;
        }

        public boolean isExpressPrepared() {
            return false;
        }
    }

    public static class InterRecommendAd {
        /**
         * Posts onAdFailed() on the main looper: there is no recommended app to show.
         */
        public void loadInterRcmd(final INovaListener listener) {
            if (listener == null) return;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailed();
                }
            });
        }
    }
}
