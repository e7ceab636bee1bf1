package com.norvavan.avatar.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvavan.avatar.R;
import com.norvavan.avatar.Screens;
import com.norvavan.avatar.ui.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** What the browse tests share: finding pages and lists, waiting for the server, scrolling and pulling as a user does. */
public final class Lists {
    private Lists() {
    }

    static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The page at index i of a nav fragment's pager. */
    static Fragment page(ViewPager pager, int i) {
        return ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
    }

    static RecyclerView list(View root) {
        return root.findViewById(R.id.recyclerView);
    }

    public static BaseQuickAdapter<?, ?> adapter(RecyclerView list) {
        return (BaseQuickAdapter<?, ?>) list.getAdapter();
    }

    public static void waitFor(Activity activity, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            layout(activity);
            Screens.idle(60);
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out waiting for the server's answer");
    }

    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Scrolls the list to its last row, as a user does, so that load-more fires. */
    public static void scrollToEnd(Activity activity, RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(activity);
        Screens.idle(60);
    }

    /** Drags the view down by 600px and lets go: a pull-to-refresh. */
    public static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 100, 0));
        for (int y = 150; y <= 700; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 500, 700, 0));
    }

    /** Taps the row at position of the shown list. */
    static void tapRow(Activity activity, RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(activity);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Pulls the list, leaves its page and comes back before the answer is taken, then pulls again: the page reloads. */
    public static void refreshAgain(Activity activity, RecyclerView list, Runnable leaveAndComeBack) {
        Object shown = adapter(list).getData().get(0);
        layout(activity);
        pullDown((View) list.getParent());
        try {
            Thread.sleep(300); // the server answers; the main thread has not taken the answer yet
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        leaveAndComeBack.run();
        layout(activity);
        pullDown((View) list.getParent());
        waitFor(activity, () -> adapter(list).getData().get(0) != shown);
    }

    private static View footer(RecyclerView list) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return row == null ? null : row.itemView;
    }

    private static boolean footerSays(RecyclerView list, String text) {
        return footer(list) != null && Screens.texts(footer(list)).contains(text);
    }

    /** With the server stopped a pull ends with a toast and a load-more row offers a retry, which appends once the server is back. */
    public static void failAndRetry(Activity activity, RecyclerView list, boolean pull) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        int size = adapter.getData().size();
        int toasts = ShadowToast.shownToastCount();
        try {
            if (pull) {
                layout(activity);
                pullDown((View) list.getParent());
                waitFor(activity, () -> list.getTranslationY() == 0);
                assertEquals(toasts + 1, ShadowToast.shownToastCount());
                assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
            }
            scrollToEnd(activity, list);
            waitFor(activity, () -> footerSays(list, "加载失败，请点我重试"));
        } finally {
            Screens.server();
        }
        footer(list).performClick();
        waitFor(activity, () -> adapter.getData().size() > size || footerSays(list, "没有更多了"));
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }
}
