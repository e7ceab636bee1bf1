/*
 * Package-private callbacks an ad reports back: failed, clicked, closed and loaded;
 * SplashAdListener and InterstitialAdListener build on them.
 */
package com.ixdetro.adsdk.listener;

interface IAdListener {
    /**
     * 广告展示失败，转到自己的App
     */
    public void onAdFailed();

    /**
     * 广告被点击，转到自己的App
     */
    public void onAdClicked();

    /**
     * 广告被关闭，转到自己的App
     */
    public void onAdClosed();

    /**
     * 广告加载成功
     */
    public void onAdLoaded();
}
