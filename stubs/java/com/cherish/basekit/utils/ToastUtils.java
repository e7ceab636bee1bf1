package com.cherish.basekit.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short toasts from any thread, one at a time (a new one replaces the last). Once a text or
 * background colour is set, toasts use a rounded view in those colours.
 */
public final class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Integer sMsgColor;
    private static Integer sBgColor;
    private static Toast sToast;

    private ToastUtils() {
    }

    public static void setMsgColor(int color) {
        sMsgColor = color;
    }

    public static void setBgColor(int color) {
        sBgColor = color;
    }

    public static void showShort(final CharSequence text) {
        if (text == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(text, Toast.LENGTH_SHORT);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    show(text, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    private static void show(CharSequence text, int duration) {
        if (sToast != null) {
            sToast.cancel();
        }
        Context context = Utils.getApp();
        Toast toast = Toast.makeText(context, text, duration);
        if (sMsgColor != null || sBgColor != null) {
            float density = context.getResources().getDisplayMetrics().density;
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(sMsgColor != null ? sMsgColor : 0xFFFFFFFF);
            int h = (int) (16 * density);
            int v = (int) (10 * density);
            view.setPadding(h, v, h, v);
            GradientDrawable background = new GradientDrawable();
            background.setColor(sBgColor != null ? sBgColor : 0xCC000000);
            background.setCornerRadius(8 * density);
            view.setBackground(background);
            toast.setView(view);
        }
        toast.show();
        sToast = toast;
    }
}
