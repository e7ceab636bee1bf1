package com.ixdetro.adsdk.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Makes the activity see-through, so the screen below stays visible behind it. */
    public static void convertActivityToTranslucent(Activity activity) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
            return;
        }
        try {
            // Before Android 11 the same call is hidden: convertToTranslucent(listener, options).
            for (java.lang.reflect.Method m : Activity.class.getDeclaredMethods()) {
                if (m.getName().equals("convertToTranslucent") && m.getParameterTypes().length == 2) {
                    m.setAccessible(true);
                    m.invoke(activity, null, null);
                }
            }
        } catch (ReflectiveOperationException ignored) {
            // The transparent window background stays.
        }
    }
}
