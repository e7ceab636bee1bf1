/*
 * Callback for recommendation ads where implementers must handle failure and a loaded NovaInfo,
 * while click and close default to doing nothing, so subclasses override only what they need.
 */
package com.ixdetro.adsdk.listener;

import androidx.annotation.NonNull;

import com.ixdetro.adsdk.bean.NovaInfo;

public abstract class INovaListener {
    /**
     * 广告展示失败，转到自己的App
     */
    public abstract void onAdFailed();

    /**
     * 广告被点击，转到自己的App
     */
    public void onAdClicked() {
    }

    /**
     * 广告被关闭，转到自己的App
     */
    public void onAdClosed() {
    }

    /**
     * 广告加载成功
     */
    public abstract void onAdLoaded(@NonNull NovaInfo novaInfo);
}
