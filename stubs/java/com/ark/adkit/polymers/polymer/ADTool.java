/*
 * Stand-in for the ark ad kit's ad tool: no ad is ever shown. Native and banner loads leave their
 * container empty and call nothing; every video load reports onNoAd() and then onAdClose(false)
 * on the main looper, so the caller's flow goes on as after a closed ad (no reward is verified).
 */
package com.ark.adkit.polymers.polymer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ark.adkit.basics.data.ADMetaData;
import com.ark.adkit.basics.models.ArkVideoCallbacks;

public class ADTool {

    private static final ADTool INSTANCE = new ADTool();

    private final Manager manager = new Manager();

    private ADTool() {
    }

    public static ADTool getADTool() {
        return INSTANCE;
    }

    public Manager getManager() {
        return manager;
    }

    public static class Manager {
        private final NativeWrapper nativeWrapper = new NativeWrapper();
        private final VideoWrapper videoWrapper = new VideoWrapper();

        public NativeWrapper getNativeWrapper() {
            return nativeWrapper;
        }

        public VideoWrapper getVideoWrapper() {
            return videoWrapper;
        }
    }

    public static class NativeWrapper {

        /**
         * Receives the banner's controller once a banner has loaded; with no ad it is never called.
         */
        public interface OnBannerLoadedListener {
            void onLoaded(ADMetaData data);
        }

        public void loadBannerWithController(Activity activity, ViewGroup container,
                                             OnBannerLoadedListener listener) {
        }

        public void loadNativeView(Activity activity, ViewGroup container) {
        }

        public void loadNativeUpView(Activity activity, ViewGroup container) {
        }
    }

    public static class VideoWrapper {

        /**
         * Full-screen video; callbacks may be null.
         */
        public void loadFull(Activity activity, ArkVideoCallbacks callbacks) {
            noAd(callbacks);
        }

        /**
         * Rewarded video behind the kit's own prompt.
         */
        public void loadRewardWithPop(Activity activity, ArkVideoCallbacks callbacks) {
            noAd(callbacks);
        }

        public void loadRewardDirect(Activity activity, ArkVideoCallbacks callbacks) {
            noAd(callbacks);
        }

        private static void noAd(final ArkVideoCallbacks callbacks) {
            if (callbacks == null) return;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onNoAd();
                    callbacks.onAdClose(false);
                }
            });
        }
    }
}
