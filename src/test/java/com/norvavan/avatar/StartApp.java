package com.norvavan.avatar;

import android.app.Activity;

import com.norvavan.avatar.ui.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: runs the app under Robolectric from its launcher (App, SplashActivity,
 * then the main screen) with the server stand-in, prints what the screen shows and writes a
 * screenshot. Not a test: surefire leaves it out unless it is named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Screens.launch(SplashActivity.class, null);
        Screens.idle(1000);
        Activity main = Screens.startNext();
        Screens.idle(3000);
        System.out.println("Screen: " + main.getClass().getName());
        System.out.println("Shows: " + String.join(" | ", Screens.texts(main.getWindow().getDecorView())));
        File png = Screens.screenshot(main, new File("target/screen.png").getAbsoluteFile());
        System.out.println("Screenshot: " + png);
    }
}
