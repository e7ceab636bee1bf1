/*
 * Stand-in for the ark ad kit's video ad callbacks (part of the ad stand-in: the kit's video
 * loads call onNoAd and onAdClose(false) only).
 */
package com.ark.adkit.basics.models;

public interface ArkVideoCallbacks {

    void onLoadAdsError(String code);

    void onRewardVerify(boolean isLoadVideo, int rewardAmount, String rewardName);

    void onNoAd();

    void onAdShow();

    void onAdClose(boolean isRewarded);

    void onVideoComplete();

    void onSkippedVideo();
}
