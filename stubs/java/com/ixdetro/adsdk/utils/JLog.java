package com.ixdetro.adsdk.utils;

import android.util.Log;

/** Logging of the ad SDK under the tag "JLog" (or the tag given). */
public final class JLog {

    private static final String TAG = "JLog";

    private JLog() {
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** A Throwable is logged with its stack trace. */
    public static void e(Object msg) {
        if (msg instanceof Throwable) Log.e(TAG, String.valueOf(((Throwable) msg).getMessage()), (Throwable) msg);
        else Log.e(TAG, String.valueOf(msg));
    }
}
