package com.cherish.basekit.utils;

import android.content.Context;
import android.util.TypedValue;

/** dp/sp to pixel conversions, rounded to the nearest pixel. */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** dp to px with the Application's display metrics. */
    public static int dp2px(int dp) {
        return dp2px(Utils.getApp(), dp);
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }
}
