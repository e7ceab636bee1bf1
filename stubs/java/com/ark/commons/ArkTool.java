/*
 * Stand-in for the ark commons tool's app-rating prompt: there is no app market here, so the rate
 * dialog is never shown.
 */
package com.ark.commons;

import android.app.Activity;

public class ArkTool {

    private static final RateManager RATE_MANAGER = new RateManager();

    public static RateManager getRateManager() {
        return RATE_MANAGER;
    }

    public static class RateManager {

        public void showRateDialog(Activity activity) {
        }
    }
}
