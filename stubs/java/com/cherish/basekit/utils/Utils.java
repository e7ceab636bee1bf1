package com.cherish.basekit.utils;

import android.annotation.SuppressLint;
import android.app.Application;

/** Holds the Application the other utils work with. */
public final class Utils {

    @SuppressLint("StaticFieldLeak")
    private static Application sApp;

    private Utils() {
    }

    public static void init(Application app) {
        sApp = app;
    }

    /** The Application given to {@link #init}; before that, the running process's Application. */
    public static Application getApp() {
        if (sApp == null) {
            try {
                sApp = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException ignored) {
                // left null: reported below
            }
        }
        if (sApp == null) {
            throw new IllegalStateException("Utils.init(Application) has not been called");
        }
        return sApp;
    }
}
