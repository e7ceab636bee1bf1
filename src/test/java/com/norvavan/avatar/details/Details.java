package com.norvavan.avatar.details;

import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvavan.avatar.R;
import com.norvavan.avatar.Screens;

import server.StandInServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;

/** What the detail tests share: lists read from the server, logging in, the reward-video gate, waiting. */
final class Details {
    private Details() {
    }

    private static JsonObject get(String path) {
        Screens.server();
        try (InputStream in = new URL("http://127.0.0.1:" + Screens.PORT + "/" + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first page of a server list, as the list screens hand it to a detail screen. */
    static <T> ArrayList<T> list(String path, String key, Class<T> type) {
        ArrayList<T> out = new ArrayList<>();
        for (JsonElement e : get(path).getAsJsonArray(key)) {
            out.add(new Gson().fromJson(e, type));
        }
        return out;
    }

    /** The url served by images, a second stand-in that stays up while the app's server is stopped. */
    static String onHost(StandInServer images, String url) {
        return url.replace(":" + Screens.PORT + "/", ":" + images.port() + "/");
    }

    /** The ids on the user's server list ("favorite" or "download") of the type (avatar or wallpaper). */
    static Set<String> userList(String uid, String list, String type) {
        Set<String> ids = new HashSet<>();
        for (JsonElement e : get("default/v1/avatar/user/" + list + "?uid=" + uid).getAsJsonArray(type)) {
            ids.add(e.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    /** Logs in as a user does on a device of this ANDROID_ID; returns the uid. */
    static String login(String device) {
        return Screens.login(device).getUid();
    }

    /** Taps "看视频" on the reward-video gate; the ad stand-in has no ad, so the action goes on. */
    static void watchVideo(FragmentActivity activity) {
        Screens.idle(100);
        DialogFragment gate = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showDialog");
        assertNotNull("the reward-video gate shows", gate);
        gate.getDialog().findViewById(R.id.vwp_unlock_btn).performClick();
    }

    /**
     * Runs the step with the server stand-in down, as with no network, and returns the errors that
     * no subscriber handled meanwhile: RxJava hands them to the thread, which on a device ends the app.
     */
    static List<Throwable> offline(Runnable step) {
        List<Throwable> unhandled = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add);
        Screens.stopServer();
        try {
            step.run();
            Screens.idle(500);
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
        return unhandled;
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Screens.idle(60);
        }
    }
}
