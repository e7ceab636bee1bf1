/*
 * Base for interstitial listeners whose default click handler only writes a debug log.
 */
package com.ixdetro.adsdk.listener;

import com.ixdetro.adsdk.utils.JLog;

public abstract class InterstitialAdListener implements IAdListener {

    @Override
    public void onAdClicked() {
        JLog.d("InterstitialAd,onAdClicked");
    }
}
