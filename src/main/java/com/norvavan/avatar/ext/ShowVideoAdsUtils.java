/*
 * Decides when non-VIP users are shown interstitial and reward video ads, and shows reward ads
 * through the ADTool video wrapper. Throttling state lives in ArkKv: a timestamp for
 * interstitials, plus separate reward counters for normal and share mode, with limits read from
 * the remote config map. showRewardVideo first asks isShowRewardVideo, then shows a VwpResDialog
 * whose unlock action plays an ad through loadAd. The caller's AdDialogListener.onClose fires when
 * no ad is due, when the ad closes, or when the dialog closes unforced. showRewardVideoWithDialog
 * skips the counter and is gated only on VIP.
 */
package com.norvavan.avatar.ext;

import androidx.fragment.app.FragmentActivity;

import com.norvavan.avatar.App;
import com.norvavan.avatar.ui.widget.VwpResDialog;
import com.norvavan.avatar.user.UserLoginManager;
import com.ark.adkit.basics.models.ArkVideoCallbacks;
import com.ark.adkit.polymers.polymer.ADTool;
import com.ark.dict.ArkKv;
import com.ark.dict.ConfigMapLoader;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.Disposable;

import java.util.Map;

public class ShowVideoAdsUtils {

    /**
     * Holds the millisecond time of the last interstitial that isShowInterVideo allowed.
     */
    private static final String ShowVideoKey = "ShowVideoAdsUtilsKey";
    private static final String FirstShowInterVideo = "pf_first_show_intervideo";
    /**
     * Reward-prompt counters, one for normal mode and one for share mode, so the two flows are
     * throttled independently.
     */
    private static final String OncreateVideoKey = "OncreateVideoKey";
    private static final String OncreateVideoShareKey = "OncreateVideoShareKey";
    private static final String AD_REWARD_VIDEO = "pos_ad_rewardvideo_android";
    private static final String AD_FULL_VIDEO = "pos_ad_interstitial_android";
    private static final String RewardVideoText = "pos_ad_rewardvideo_text_android";
    private static final String RewardVideoDuration = "rewardvideoduration";
    private static final String RewardVideoShareDuration = "rewardvideoshareduration";
    /**
     * Config value is the number of calls skipped between reward prompts.
     */
    private static final String DetailrewardvideoCount = "pos_ad_rewardvideo_count_android";
    private static final String ForcerewardvideoCount = "pod_ad_rewardvideo_force_android";
    /**
     * Config value is in seconds; isShowInterVideo multiplies it by 1000.
     */
    private static final String InterstitialDuration = "pos_ad_interstitial_duration_android";


    public static String getRewardVideoDialogText() {
        return ConfigMapLoader.getInstance().getResponseMap().get(RewardVideoText);
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any case, so a null or missing value
     * means not forced.
     */
    public static boolean isForceRewardDialog() {
        String s = ConfigMapLoader.getInstance().getResponseMap().get(ForcerewardvideoCount);
        return Boolean.parseBoolean(s);
    }

    /**
     * Trace with interval "30": the first call ever stores now and returns true. A call 31 s later
     * gives 31000 > 30000, so it restamps and returns true. A call at 20 s returns false and
     * leaves the stamp unchanged. Without the config value, every call after the first returns
     * false. A non-numeric value throws NumberFormatException.
     */
    public static boolean isShowInterVideo(boolean vip) {
        if (vip) return false;
        String interstitialDuration = ConfigMapLoader.getInstance().getResponseMap().get(InterstitialDuration);
        long lastTime = ArkKv.getLong(ShowVideoKey, 0);
        long current = System.currentTimeMillis();
        if (lastTime == 0) {
            ArkKv.saveLong(ShowVideoKey, current);
            return true;
        } else if (interstitialDuration != null && current - lastTime > 1000L * Integer.parseInt(interstitialDuration)) {
            ArkKv.saveLong(ShowVideoKey, current);
            return true;
        } else {
            return false;
        }
    }

    /**
     * -1 means no counter was stored yet. Trace with count "2", not forced: the first call returns
     * true and stores 0, then 0→1 false, 1→2 false, then 2 is not below 2, so it resets to 0 and
     * returns true. That is one prompt every third call. In forced mode the counter is not reset
     * here, so each call keeps returning true until unClick stores 0. A missing config value
     * always returns true.
     */
    public static boolean isShowRewardVideo(boolean vip, boolean isShare) {
        if (vip) return false;
        String rewardvideoDuration = ConfigMapLoader.getInstance().getResponseMap().get(DetailrewardvideoCount);
        if (rewardvideoDuration == null) return true;
        int duration = Integer.parseInt(rewardvideoDuration);

        int lastVal = ArkKv.getInt(isShare ? OncreateVideoShareKey : OncreateVideoKey, -1);
        if (lastVal == -1) {
            if (!isForceRewardDialog()) {
                ArkKv.saveInt(isShare ? OncreateVideoShareKey : OncreateVideoKey, 0);
            }
            return true;
        } else if (lastVal < duration) {
            ArkKv.saveInt(isShare ? OncreateVideoShareKey : OncreateVideoKey, lastVal + 1);
            return false;
        } else {
            if (!isForceRewardDialog()) {
                ArkKv.saveInt(isShare ? OncreateVideoShareKey : OncreateVideoKey, 0);
            }
            return true;
        }
    }

    public static Map<String, String> getConfig() {
        return ConfigMapLoader.getInstance().getResponseMap();
    }

    public interface AdDialogListener {
        void onShowVideo();

        void onClose();
    }


    /**
     * Only onAdClose reaches the listener. The load-error, no-ad and other callbacks do nothing.
     */
    public static void showRewardVideoWithDialog(FragmentActivity activity, AdDialogListener adDialogListener) {
        if (UserLoginManager.isVip()) {
            adDialogListener.onClose();
            return;
        }
        ADTool.getADTool().getManager().getVideoWrapper().loadRewardWithPop(activity, new ArkVideoCallbacks() {
            @Override
            public void onLoadAdsError(String code) {
            }

            @Override
            public void onRewardVerify(boolean isLoadVideo, int rewardAmount, String rewardName) {
            }

            @Override
            public void onNoAd() {
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClose(boolean isRewarded) {
                adDialogListener.onClose();
            }


            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
            }
        });
    }

    /**
     * When no prompt is due, the caller is released at once through onClose.
     */
    public static void showRewardVideo(FragmentActivity activity, AdDialogListener listener, boolean isShare) {
        if (!isShowRewardVideo(UserLoginManager.isVip(), isShare)) {
            listener.onClose();
            return;
        }
        MobclickAgent.onEvent(activity, "head_rewardvideo");
        VwpResDialog vwpResDialog = new VwpResDialog();
        vwpResDialog.setVwpUnlockListener(new VwpResDialog.VwpUnlockListener() {
            private Disposable subscribe;

            @Override
            public void unClick() {
                MobclickAgent.onEvent(activity, "head_play_rewardvideo");
                loadAd(activity, listener);
                // In forced mode isShowRewardVideo left the counter untouched. Resetting it only
                // once the user chooses to play keeps the prompt coming back until an ad is
                // actually started.
                if (isForceRewardDialog()) {
                    ArkKv.saveInt(isShare ? OncreateVideoShareKey : OncreateVideoKey, 0);
                }
            }

            @Override
            public void close(boolean forceRewardDialog) {
                // A forced close does not notify the listener.
                if (!forceRewardDialog) {
                    listener.onClose();
                }

            }
        });
        vwpResDialog.show(activity.getSupportFragmentManager(), "showDialog");
    }

    /**
     * Plays a reward ad without a pop-up. onAdShow marks the app as playing a reward video, and
     * only onAdClose calls the listener.
     */
    private static void loadAd(FragmentActivity activity, AdDialogListener listener) {
        ADTool.getADTool().getManager().getVideoWrapper().loadRewardDirect(activity, new ArkVideoCallbacks() {
            @Override
            public void onLoadAdsError(String code) {
            }

            @Override
            public void onAdShow() {
                App.Companion.setIsPlayingRewardVideo(true);
            }

            @Override
            public void onAdClose(boolean isRewarded) {
                listener.onClose();
            }

            @Override
            public void onRewardVerify(boolean isLoadVideo, int rewardAmount, String rewardName) {
            }


            @Override
            public void onNoAd() {
            }

            @Override
            public void onSkippedVideo() {
            }

            @Override
            public void onVideoComplete() {
            }
        });
    }
}
