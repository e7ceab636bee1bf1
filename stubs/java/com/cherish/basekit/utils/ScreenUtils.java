package com.cherish.basekit.utils;

import android.content.Context;

/** Screen size. */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Width in pixels of the display the context shows on. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
