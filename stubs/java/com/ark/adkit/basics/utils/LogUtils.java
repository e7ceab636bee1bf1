/*
 * Stand-in for the ark ad kit's log helper: writes to the Android log.
 */
package com.ark.adkit.basics.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "ArkAdKit";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
