/*
 * Drives the app from its splash screen into the main screen and checks that tab clicks swap the
 * visible page fragment. Tabs 0, 2 and 3 each show a page, while tab 1 starts an image-pick intent
 * and leaves the home page showing.
 */
package com.norvavan.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.norvavan.avatar.ui.MainActivity;
import com.norvavan.avatar.ui.navigation.NavHomeFragment;
import com.norvavan.avatar.ui.navigation.NavProfileFragment;
import com.norvavan.avatar.ui.navigation.NavWallpaperFragment;
import com.norvavan.avatar.ui.view.SplashActivity;
import com.norvavan.avatar.ui.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns the first fragment whose isVisible() is true, or null when none is; a null fails the
     * instanceof asserts instead of throwing.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void splashOpensTheMainScreenWhoseTabsShowTheirPages() {
        Screens.launch(SplashActivity.class, null);
        // The idle lets the splash screen's delayed work run so startNext() finds the main screen
        // it started.
        Screens.idle(800);
        MainActivity main = (MainActivity) Screens.startNext();
        TabLayout tabs = main.findViewById(R.id.my_tabLayout);
        assertEquals(4, tabs.getChildCount());
        assertTrue(shown(main) instanceof NavHomeFragment);

        tabs.getChildAt(2).performClick();
        // Each click is followed by an idle so the fragment switch completes before the visible
        // fragment is read.
        Screens.idle(200);
        assertTrue(shown(main) instanceof NavWallpaperFragment);
        tabs.getChildAt(3).performClick();
        Screens.idle(200);
        assertTrue(shown(main) instanceof NavProfileFragment);
        tabs.getChildAt(0).performClick();
        Screens.idle(200);
        assertTrue(shown(main) instanceof NavHomeFragment);

        // Tab 1 is checked last because its click starts a pick intent on external images instead
        // of switching the page.
        tabs.getChildAt(1).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        assertTrue(shown(main) instanceof NavHomeFragment);
    }
}
