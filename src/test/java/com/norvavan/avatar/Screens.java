package com.norvavan.avatar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** Test helpers: the server stand-in on the app's port, starting screens, reading what they show. */
public final class Screens {
    private static StandInServer server;
    private static Object picassoApp;

    /** The port of the manifest's SERVER_BASE_URL. */
    public static final int PORT = 8765;

    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start(PORT);
        }
        return server;
    }

    /** Runs the main looper, and with it the server answers that arrive meanwhile, for millis. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Builds and resumes the activity that the app started last. */
    public static Activity startNext() {
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds and resumes a screen, with the server up. A device creates the content providers of
     * the manifest when the app starts, Robolectric only on first access: this starts Picasso's.
     */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        server();
        if (RuntimeEnvironment.getApplication() != picassoApp) {
            picassoApp = RuntimeEnvironment.getApplication();
            Robolectric.setupContentProvider(PicassoProvider.class, "com.norvavan.avatar.com.squareup.picasso");
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Shows a fragment alone in a plain screen, as a tab would, and returns it once resumed. */
    public static <T extends Fragment> T host(T fragment) {
        AppCompatActivity activity = launch(AppCompatActivity.class, null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle(100);
        return fragment;
    }

    /** The texts of the views shown on the screen, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Lays the window out at 1080x1920 and writes it as a PNG. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
