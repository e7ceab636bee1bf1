/*
 * Caches the Application from ActivityThread.currentApplication, found by reflection, and throws
 * IllegalStateException when none is found.
 */
package com.ixdetro.adsdk.utils;

import android.annotation.SuppressLint;
import android.app.Application;

/** Gives the running Application to code that has no Context at hand. */
public final class JUtils {

    private static Application app;

    private JUtils() {
    }

    @SuppressLint("PrivateApi")
    public static Application getApp() {
        if (app != null) return app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no Application found", e);
        }
        if (app == null) throw new IllegalStateException("no Application found");
        return app;
    }
}
