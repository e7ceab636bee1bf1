/*
 * Robolectric tests of the wallpaper detail screen, run against the server that Screens starts.
 * Each test takes the first page of vertical wallpapers with Details.list and launches the
 * activity with that page and a position as intent extras. It then taps favourite, download, share
 * or set-wallpaper and waits for a toast, the user's server lists, a started activity or the
 * bitmap caught by WallpaperManagerShadow. The list field keeps the launched page so a test can
 * read the shown entry's id or image. Login state is cleared after every test.
 */
package com.norvavan.avatar.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.norvavan.avatar.R;
import com.norvavan.avatar.Screens;
import com.norvavan.avatar.greendao.WallPaperEntity;
import com.norvavan.avatar.ui.wallpaper.WallpaperDetailsActivity;
import com.norvavan.avatar.user.UserLoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailsTest {

    /**
     * Filled by open, or by a test itself, before show reads it; show on an empty field would pass
     * a null extra.
     */
    private ArrayList<WallPaperEntity> list;

    /**
     * A test that must change an entry before launch, such as moving its image to another host,
     * fetches the list and calls show itself instead.
     */
    private WallpaperDetailsActivity open(int pos) {
        list = Details.list("wallpaper/v1/lightwp/vertical", "vertical", WallPaperEntity.class);
        return show(pos);
    }

    private WallpaperDetailsActivity show(int pos) {
        // pos indexes into list, so it must be below the page size, or the tests' own
        // list.get(pos) throws.
        return Screens.launch(WallpaperDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), WallpaperDetailsActivity.class)
                .putExtra("wallpaper_list", list).putExtra("wallpaper_pos", pos));
    }

    @After
    public void logOut() {
        // Runs after each test, so the share and set-wallpaper tests, which never log in, start
        // logged out and not as the user of an earlier test.
        UserLoginManager.clear();
    }

    // Logged in, favourite and download reach the server's lists of the user; a second download says it exists.
    @Test
    public void favouriteAndDownloadReachTheServer() {
        String uid = Details.login("details-wallpaper");
        // Called before launching, as in every test here that downloads, shares or sets a
        // wallpaper.
        Screens.downloadService();
        WallpaperDetailsActivity screen = open(3);
        String id = list.get(3).getIdStr();
        // The selected state changes at once while the server call is asynchronous, so the server
        // list and toast below are polled with waitFor.
        screen.findViewById(R.id.cbFavorite).performClick();
        assertTrue(screen.findViewById(R.id.cbFavorite).isSelected());
        Details.waitFor(() -> Details.userList(uid, "favorite", "wallpaper").contains(id));
        Details.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.btnDownload).performClick();
        Details.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The download is polled on the user's download list, not only on the toast, so that the
        // report to the server is checked too.
        Details.waitFor(() -> Details.userList(uid, "download", "wallpaper").contains(id));
        screen.findViewById(R.id.btnDownload).performClick();
        // Asserted without waiting, so the second tap must post its toast synchronously from the
        // file already saved.
        assertEquals("壁纸已经存在", ShadowToast.getTextOfLatestToast());
    }

    // Logged in, with the server unreachable: a favourite says it failed, and a download from another image host saves though its report fails; no error is left to RxJava's global handler, which ends the app on a device.
    @Test
    public void favouriteAndDownloadReportFailWithoutCrashing() {
        Details.login("details-wallpaper-offline");
        Screens.downloadService();
        // images stays up after Details.offline stops the app's server, so the picture can still
        // be fetched while the favourite and the download report fail.
        StandInServer images = StandInServer.start(0);
        list = Details.list("wallpaper/v1/lightwp/vertical", "vertical", WallPaperEntity.class);
        // Only the ":PORT/" part of the url changes, so the same path is requested from the images
        // server's port.
        list.get(4).setImg(Details.onHost(images, list.get(4).getImg()));
        WallpaperDetailsActivity screen = show(4);
        // Everything inside runs with the server down; each error that reaches RxJava's global
        // handler in the meantime is collected into unhandled.
        List<Throwable> unhandled = Details.offline(() -> {
            screen.findViewById(R.id.cbFavorite).performClick();
            Details.waitFor(() -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
            screen.findViewById(R.id.btnDownload).performClick();
            Details.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        });
        // Stopped only after offline returns, because the download inside the step still needs it.
        images.stop();
        // Comparing with an empty list, not checking isEmpty, makes a failure print the errors
        // that were caught.
        assertEquals(List.of(), unhandled);
    }

    // Share: past the reward-video gate the wallpaper is downloaded and handed to the system chooser as a content Uri.
    @Test
    public void shareStartsAChooserWithAContentUri() {
        Screens.downloadService();
        WallpaperDetailsActivity screen = open(1);
        screen.findViewById(R.id.btnShare).performClick();
        // Share and set-wallpaper both open the reward-video gate first; without this tap the
        // action never starts and the wait below times out.
        Details.watchVideo(screen);
        // The peek leaves the intent in place, so getNextStartedActivity on the next line still
        // returns the chooser.
        Details.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri maps the file under the external cache directory, with the wallpaper's id in its
        // name, onto the external_cache root of the file provider; the next line checks that the
        // same file holds data.
        assertEquals("content://com.norvavan.avatar.fileprovider/external_cache/ANTS/HDWallpapers/profile_hd_wallpaper_" + list.get(1).getIdStr() + ".jpg", uri.toString());
        assertTrue(new File(screen.getExternalCacheDir(), "ANTS/HDWallpapers/profile_hd_wallpaper_" + list.get(1).getIdStr() + ".jpg").length() > 0);
    }

    // Set as wallpaper: past the gate the downloaded image is decoded and handed to the wallpaper manager.
    @Test
    public void setWallpaperHandsTheDecodedImageToTheWallpaperManager() {
        Screens.downloadService();
        WallpaperDetailsActivity screen = open(2);
        // The field is static and outlives each test, so it is reset before the tap to make sure
        // the wait sees only this test's bitmap.
        WallpaperManagerShadow.wallpaper = null;
        screen.findViewById(R.id.btnSetWallpaper).performClick();
        Details.watchVideo(screen);
        Details.waitFor(() -> WallpaperManagerShadow.wallpaper != null);
        assertTrue(WallpaperManagerShadow.wallpaper.getWidth() > 0);
    }
}
