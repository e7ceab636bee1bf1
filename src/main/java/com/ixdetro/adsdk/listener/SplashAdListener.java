/*
 * Base for splash listeners in which failure and close both route to shouldLaunch so the app goes
 * on starting, while click and load do nothing by default; subclasses supply shouldLaunch and
 * onAdTick.
 */
package com.ixdetro.adsdk.listener;

public abstract class SplashAdListener implements IAdListener {

    @Override
    public void onAdFailed() {
        shouldLaunch();
    }

    @Override
    public void onAdClosed() {
        shouldLaunch();
    }

    /**
     * 开屏广告结束,应当继续启动App
     */
    public abstract void shouldLaunch();

    /**
     * 广告进度计时
     */
    public abstract void onAdTick(long l);

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdLoaded() {

    }
}
