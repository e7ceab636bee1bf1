package com.norvavan.avatar.ext;

import android.content.Context;

/**
 * Unit conversion by the display's density.
 */
public class MeasureUtil {

    /**
     * dp to whole pixels, rounded: 8dp at density 2.75 gives 22px.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
