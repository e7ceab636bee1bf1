package com.norvavan.avatar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.norvavan.avatar.bean.UserBean;
import com.norvavan.avatar.ui.MainActivity;
import com.norvavan.avatar.ui.widget.TabLayout;
import com.norvavan.avatar.user.UserLoginManager;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** Test helpers: the server stand-in on the app's port, starting screens, reading what they show. */
public final class Screens {
    private static StandInServer server;
    private static Object deviceApp;
    private static IBinder downloads;

    /** The port of the manifest's SERVER_BASE_URL. */
    public static final int PORT = 8765;

    /**
     * The server stand-in, started once per run. Each test's new app is also set up as a device
     * would be: Picasso's content provider runs (Robolectric starts providers only on first
     * access), and FileProvider forgets the folders of the previous test's app.
     */
    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start(PORT);
        }
        if (RuntimeEnvironment.getApplication() != deviceApp) {
            deviceApp = RuntimeEnvironment.getApplication();
            Robolectric.setupContentProvider(PicassoProvider.class, "com.norvavan.avatar.com.squareup.picasso");
            try {
                Field cache = FileProvider.class.getDeclaredField("sCache");
                cache.setAccessible(true);
                ((Map<?, ?>) cache.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Stops the server stand-in, as a lost network does; the next server() starts it afresh. */
    public static synchronized void stopServer() {
        server().stop();
        server = null;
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

    /** Runs the main looper until done holds, for 10 s at the most. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
        }
    }

    /** Runs the main looper until the login reply is stored, then until the screens have taken it. */
    public static void awaitLogin() {
        idleUntil(UserLoginManager::isLogin);
        idle(300);
    }

    /** The main screen on its profile tab (我的). */
    public static MainActivity profile() {
        MainActivity main = launch(MainActivity.class, null);
        ((TabLayout) main.findViewById(R.id.my_tabLayout)).getChildAt(3).performClick();
        idle(200);
        return main;
    }

    /**
     * Logs out whoever is left, then logs in as a user does on a device of this ANDROID_ID:
     * 我的 → 点击登录 → the agreement box → WeChat.
     */
    public static UserBean login(String device) {
        UserLoginManager.clear();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        profile().findViewById(R.id.login_tv).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.agree)).setChecked(true);
        d.findViewById(R.id.wx_iv).performClick();
        awaitLogin();
        return UserLoginManager.getUser();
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

    /** Builds and resumes a screen, with the server up. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        server();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Shows a fragment alone in a plain screen, as a tab would, and returns it once resumed. */
    public static <T extends Fragment> T host(T fragment) {
        AppCompatActivity activity = launch(AppCompatActivity.class, null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle(100);
        return fragment;
    }

    /**
     * Robolectric binds a service to nothing: this creates FileDownloader's declared download
     * service once per run (a second one would take over its callbacks) and hands its binder to the
     * app's bind, as a device does. Call it before the screen starts a download.
     */
    public static void downloadService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class);
        if (downloads == null) {
            downloads = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent);
        }
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(intent.getComponent(), downloads);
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
