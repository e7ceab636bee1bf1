/*
 * Stand-in for the Umeng common SDK set-up: nothing is configured or sent.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void preInit(Context context, String appKey, String channel) {
    }
}
