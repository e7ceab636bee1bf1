/*
 * Robolectric tests of MainActivity and its profile tab. They cover the radio-button sections, the
 * rate dialog that appears on a second start, the section kept across recreation, and local
 * favourites. Favourites are opened from the profile list, and the detail screen's result switches
 * the section back to profile. Older.shown decides which section fragment is on screen.
 */
package com.norvavan.avatar.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvavan.avatar.R;
import com.norvavan.avatar.Screens;
import com.norvavan.avatar.db.DaoUtils;
import com.norvavan.avatar.greendao.Avatar;
import com.norvavan.avatar.ui.avatardetail.AvatarDetailsActivity;
import com.norvavan.avatar.ui.navigation.home.NavHomeFragment;
import com.norvavan.avatar.ui.navigation.profile.NavProfileFragment;
import com.norvavan.avatar.ui.navigation.wallpaper.NavWallpaperFragment;
import com.norvavan.avatar.ui.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OlderMainTest {

    // ui/view/MainActivity: radio tabs, the rate dialog on the second start opening the store page, the saved tab after recreation
    @Test
    public void radioTabsRateOnSecondStartAndSavedTab() {
        MainActivity first = Screens.launch(MainActivity.class, null);
        // On a first start the home section shows and no rate dialog has appeared.
        assertTrue(Older.shown(first.getSupportFragmentManager()) instanceof NavHomeFragment);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        first.findViewById(R.id.rbWallpaper).performClick();
        Screens.idle(200);
        assertTrue(Older.shown(first.getSupportFragmentManager()) instanceof NavWallpaperFragment);

        // setup runs create, start, resume and visible, so this second instance counts as the
        // second start and shows the rate dialog.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        // The positive button opens the app's store page through a market URI.
        assertEquals(Uri.parse("market://details?id=com.norvavan.avatar"), shadowOf(second.get()).getNextStartedActivity().getData());

        second.get().findViewById(R.id.rbProfile).performClick();
        Screens.idle(200);
        // After recreation the profile section is still shown, so the chosen tab survives through
        // saved state.
        second.recreate();
        Screens.idle(200);
        assertTrue(Older.shown(second.get().getSupportFragmentManager()) instanceof NavProfileFragment);
    }

    // local favourites (navigation/profile), newest first, open the detail with request 233, whose result shows the profile tab
    @Test
    public void localFavouriteOpensDetailAndResultShowsProfile() {
        DaoUtils.getAvatarManager().insertObject(new Avatar(null, "older-fav-a", 1, 0, "t", "i", 0, "a", 0, 0, "", false));
        // Inserted after older-fav-a, so the newest-first list must show older-fav-b at position
        // 0.
        DaoUtils.getAvatarManager().insertObject(new Avatar(null, "older-fav-b", 2, 0, "t", "i", 0, "b", 0, 0, "", false));
        MainActivity main = Screens.launch(MainActivity.class, null);
        main.findViewById(R.id.rbProfile).performClick();
        Screens.idle(300);
        NavProfileFragment profile = (NavProfileFragment) main.getSupportFragmentManager().findFragmentByTag("pf");
        // The profile section is itself a pager; its shown page holds the favourite avatars.
        BaseQuickAdapter<Object, ?> avatars = Older.adapter(Older.page(profile).requireView(), R.id.recyclerView);
        assertEquals("older-fav-b", ((Avatar) avatars.getData().get(0)).getIdStr());

        Older.tap(avatars, 0);
        // The tap starts the detail screen for a result, which Robolectric records instead of
        // launching it.
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(233, detail.requestCode);
        assertEquals(AvatarDetailsActivity.class.getName(), detail.intent.getComponent().getClassName());
        // Started by hand, the detail screen shows the avatar as a favourite because it is stored.
        assertTrue(Screens.start(detail.intent).findViewById(R.id.cbFavorite).isSelected());

        // Switching to home first lets the final check prove that the result itself brought back
        // the profile section.
        main.findViewById(R.id.rbHome).performClick();
        Screens.idle(200);
        // Delivers RESULT_OK to MainActivity for the intent sent with request 233.
        shadowOf(main).receiveResult(detail.intent, Activity.RESULT_OK, null);
        Screens.idle(200);
        assertTrue(Older.shown(main.getSupportFragmentManager()) instanceof NavProfileFragment);
    }
}
