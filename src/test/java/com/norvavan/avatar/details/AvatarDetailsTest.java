/*
 * Opens AvatarDetailsActivity on a list of avatars fetched from the server, with a position Intent
 * extra. The tests press favourite and download as logged-in or logged-out users. Favourite and
 * download results are read back from the server's per-user lists through Details.userList.
 * Offline cases run the taps inside Details.offline and require its list of unhandled throwables
 * to be empty. The field avatars is filled before the screen starts, and show reads it, so open or
 * an explicit fetch must run first. The @After method clears the login after every test.
 */
package com.norvavan.avatar.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.TextView;

import com.norvavan.avatar.R;
import com.norvavan.avatar.Screens;
import com.norvavan.avatar.greendao.Avatar;
import com.norvavan.avatar.ui.avatar.AvatarDetailsActivity;
import com.norvavan.avatar.user.UserLoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AvatarDetailsTest {

    /**
     * The list passed as the Intent extra; tests read the opened avatar's id and uploader from it.
     */
    private ArrayList<Avatar> avatars;

    /**
     * Fetches the avatars from the server, then shows the entry at pos.
     */
    private AvatarDetailsActivity open(int pos) {
        avatars = Details.list("default/v1/avatar/avatar", "avatar", Avatar.class);
        return show(pos);
    }

    /**
     * Uses whatever avatars holds at the time, so a test can edit entries between fetching and
     * showing.
     */
    private AvatarDetailsActivity show(int pos) {
        return Screens.launch(AvatarDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), AvatarDetailsActivity.class)
                .putExtra("avatar_list", avatars).putExtra("avatar_pos", pos));
    }

    /**
     * Clears the login after each test so the next one starts logged out.
     */
    @After
    public void logOut() {
        UserLoginManager.clear();
    }

    // Favourite: the screen shows the opened avatar's uploader; logged in, a tap puts it on the server's favourites, a second tap takes it off.
    @Test
    public void favouriteReachesTheServerAndIsRemovedAgain() {
        String uid = Details.login("details-fav-avatar");
        AvatarDetailsActivity screen = open(1);
        String id = avatars.get(1).getIdStr();
        // The uploader name shown must belong to the avatar at the opened position, not to the
        // first one.
        assertEquals(avatars.get(1).getUser().getName(), ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        screen.findViewById(R.id.cbFavorite).performClick();
        // Selection changes on the tap itself, while the server update is awaited separately
        // below.
        assertTrue(screen.findViewById(R.id.cbFavorite).isSelected());
        Details.waitFor(() -> Details.userList(uid, "favorite", "avatar").contains(id));
        screen.findViewById(R.id.cbFavorite).performClick();
        assertFalse(screen.findViewById(R.id.cbFavorite).isSelected());
        Details.waitFor(() -> !Details.userList(uid, "favorite", "avatar").contains(id));
    }

    // With no network, a favourite tap's failed request is handled: it says so and ends nothing.
    @Test
    public void favouriteWithNoNetworkEndsNothing() {
        Details.login("details-fav-offline");
        AvatarDetailsActivity screen = open(0);
        // The empty expected list means no throwable escaped while the tap's failed request was
        // handled and its toast shown.
        assertEquals(List.of(), Details.offline(() -> {
            screen.findViewById(R.id.cbFavorite).performClick();
            Details.waitFor(() -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
        }));
    }

    // Logged out, favourite asks to log in and changes nothing.
    @Test
    public void loggedOutFavouriteAsksToLogIn() {
        AvatarDetailsActivity screen = open(0);
        screen.findViewById(R.id.cbFavorite).performClick();
        assertEquals("请登录后重试", ShadowToast.getTextOfLatestToast());
        // The box must stay unselected, so nothing changed locally either.
        assertFalse(screen.findViewById(R.id.cbFavorite).isSelected());
    }

    // Download: past the reward-video gate the image lands in a file and a gallery entry and is reported; a second tap says it is saved already.
    @Test
    public void downloadLandsAFileAndAGalleryEntry() {
        String uid = Details.login("details-download-avatar");
        Screens.downloadService();
        AvatarDetailsActivity screen = open(0);
        String id = avatars.get(0).getIdStr();
        screen.findViewById(R.id.btnDownload).performClick();
        // The download only goes ahead after the reward-video gate is passed.
        Details.watchVideo(screen);
        Details.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The file name is built from the avatar id under the external cache dir, and the file
        // must not be empty.
        File file = new File(screen.getExternalCacheDir(), "ANTS/Avatars/profile_750x750_" + id + ".jpg");
        assertTrue(file.length() > 0);
        // The first insert the content resolver recorded is the gallery entry.
        ShadowContentResolver.InsertStatement insert = shadowOf(screen.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        ContentValues values = insert.getContentValues();
        assertEquals(file.getName(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals(file.length(), (long) values.getAsLong(MediaStore.MediaColumns.SIZE));
        // DATE_ADDED is in seconds, so it is compared with milliseconds divided by 1000.
        assertTrue(values.getAsLong(MediaStore.MediaColumns.DATE_ADDED) <= System.currentTimeMillis() / 1000);
        // The download is also reported, so the id must appear in the user's download list on the
        // server.
        Details.waitFor(() -> Details.userList(uid, "download", "avatar").contains(id));

        // The second tap is answered at once, without the video gate or a wait.
        screen.findViewById(R.id.btnDownload).performClick();
        assertEquals("头像已存在", ShadowToast.getTextOfLatestToast());
    }

    // The image comes from a second stand-in while the app's server is down: the avatar is saved and the failed report ends nothing.
    @Test
    public void failedDownloadReportEndsNothing() {
        Details.login("details-report-offline");
        Screens.downloadService();
        // Images are served from a second server, which stays up while the app's server is
        // offline.
        StandInServer images = StandInServer.start(0);
        avatars = Details.list("default/v1/avatar/avatar", "avatar", Avatar.class);
        // Only the opened avatar's thumb is moved to that server, so the image can download while
        // the report to the app's server fails.
        avatars.get(1).setThumb(Details.onHost(images, avatars.get(1).getThumb()));
        AvatarDetailsActivity screen = show(1);
        List<Throwable> unhandled = Details.offline(() -> {
            screen.findViewById(R.id.btnDownload).performClick();
            Details.watchVideo(screen);
            Details.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        });
        // Stopped before the assertion, so a failing check does not leave it running.
        images.stop();
        assertEquals(List.of(), unhandled);
    }
}
