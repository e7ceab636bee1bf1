package com.cherish.basekit.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Colours an activity's status and navigation bars. Either the content sits below the status bar
 * ({@link #fitsSystemWindows(boolean)}), or it is drawn under it and a {@link #titleBar(View)} is
 * padded down by the status bar height.
 */
public class ImmersionBar {

    private static final Map<Activity, ImmersionBar> BARS = new WeakHashMap<>();

    private final Activity activity;
    private int barColor = Color.TRANSPARENT;
    private boolean darkFont;
    private float darkAlpha;
    private boolean fitsSystemWindows;
    private View titleBar;
    private View paddedTitleBar;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        ImmersionBar bar = BARS.get(activity);
        if (bar == null) {
            bar = new ImmersionBar(activity);
            BARS.put(activity, bar);
        }
        return bar;
    }

    /** Colour resource for both the status bar and the navigation bar. */
    public ImmersionBar barColor(int colorRes) {
        barColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    /**
     * Dark status bar icons; where the system cannot draw them the bar colour is darkened by
     * {@code alpha} (0..1) instead, so light icons stay readable.
     */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float alpha) {
        darkFont = isDarkFont;
        darkAlpha = alpha;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar titleBar(View view) {
        titleBar = view;
        return this;
    }

    @SuppressWarnings("deprecation")
    public void init() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        boolean immersive = titleBar != null && !fitsSystemWindows;
        int flags = window.getDecorView().getSystemUiVisibility();
        if (immersive) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        int statusColor = barColor;
        boolean lightBarSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (darkFont && lightBarSupported) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (darkFont) {
                statusColor = blendBlack(barColor, darkAlpha);
            }
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(statusColor);
        window.setNavigationBarColor(barColor);

        if (fitsSystemWindows) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) {
                content.getChildAt(0).setFitsSystemWindows(true);
            }
        }
        if (immersive && titleBar != paddedTitleBar) {
            int height = statusBarHeight();
            ViewGroup.LayoutParams lp = titleBar.getLayoutParams();
            if (lp != null && lp.height > 0) {
                lp.height += height;
                titleBar.setLayoutParams(lp);
            }
            titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + height,
                    titleBar.getPaddingRight(), titleBar.getPaddingBottom());
            paddedTitleBar = titleBar;
        }
    }

    /** Forgets the settings kept for this activity; call from onDestroy. */
    public void destroy() {
        BARS.remove(activity);
    }

    private int statusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    private static int blendBlack(int color, float alpha) {
        float keep = 1f - Math.max(0f, Math.min(1f, alpha));
        return Color.argb(Color.alpha(color) == 0 ? (int) (255 * (1f - keep)) : Color.alpha(color),
                (int) (Color.red(color) * keep), (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
    }
}
