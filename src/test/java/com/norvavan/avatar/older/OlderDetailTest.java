/*
 * Robolectric tests of the detail screens. The detail helper builds each screen's intent from a
 * one-item list and position 0. served fetches a real avatar from the test server and renames it.
 * Favourite checks go through the local greenDAO managers in DaoUtils, looked up by idStr.
 * Download, share and set-wallpaper checks grant or withhold storage permissions and read the
 * latest toast or started activity.
 */
package com.norvavan.avatar.older;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import com.cherish.nethelper.RetrofitHelper;
import com.norvavan.avatar.R;
import com.norvavan.avatar.Screens;
import com.norvavan.avatar.api.IApiService;
import com.norvavan.avatar.db.DaoUtils;
import com.norvavan.avatar.greendao.Avatar;
import com.norvavan.avatar.greendao.WallPaperEntity;
import com.norvavan.avatar.ui.avatardetail.AvatarDetailsActivity;
import com.norvavan.avatar.ui.detail.DetailsActivity;
import com.norvavan.avatar.ui.wallpaperdetail.WallpaperDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class OlderDetailTest {

    /**
     * Puts a one-element ArrayList under the list key and 0 under the pos key; each screen reads
     * its own pair of key names, passed in by the caller.
     */
    private static Intent detail(Class<? extends Activity> type, String list, String pos, java.io.Serializable item) {
        ArrayList<Object> items = new ArrayList<>();
        items.add(item);
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra(list, items).putExtra(pos, 0);
    }

    /** The server's hottest avatar, under the given id. */
    private static Avatar served(String id) {
        Screens.server();
        HashMap<String, String> query = new HashMap<>();
        query.put("limit", "1");
        // limit 1 asks for a single avatar; blockingFirst waits on the test thread for the first
        // response, and get(0) throws if the server sent no avatar.
        Avatar avatar = RetrofitHelper.getInstance().createService(IApiService.class).getHotList(query).blockingFirst().getRes().getAvatar().get(0);
        // The id is replaced so each test's favourite and downloaded file are found by a name that
        // belongs to that test alone.
        avatar.setIdStr(id);
        return avatar;
    }

    /**
     * Asserts that the screen starts unfavourited, clicks once to store the favourite, and returns
     * the view so the caller can click again to remove it.
     */
    private static View toggleFavourite(Activity activity) {
        Screens.idle(100);
        View favourite = activity.findViewById(R.id.cbFavorite);
        assertFalse(favourite.isSelected());
        favourite.performClick();
        return favourite;
    }

    // ui/avatardetail/AvatarDetailsActivity keeps the shown avatar as a local greenDAO favourite, shown on the next start, and removes it
    @Test
    public void avatarDetailLocalFavourite() {
        Intent intent = detail(AvatarDetailsActivity.class, "avatar_list", "avatar_pos",
                new Avatar(null, "older-detail-a", 1, 0, "t", "i", 0, "a", 0, 0, "", false));
        View favourite = toggleFavourite(Screens.launch(AvatarDetailsActivity.class, intent));
        assertEquals(1, DaoUtils.getAvatarManager().findByIdStr("older-detail-a").size());
        // A second launch with the same intent shows the favourite as selected, so it was read
        // back from the database.
        assertTrue(Screens.launch(AvatarDetailsActivity.class, intent).findViewById(R.id.cbFavorite).isSelected());
        // The first screen's checkbox is clicked again, which removes the stored row.
        favourite.performClick();
        assertTrue(DaoUtils.getAvatarManager().findByIdStr("older-detail-a").isEmpty());
    }

    // ui/wallpaperdetail/WallpaperDetailsActivity keeps the shown wallpaper as a local favourite and removes it
    @Test
    public void wallpaperDetailLocalFavourite() {
        Intent intent = detail(WallpaperDetailsActivity.class, "wallpaper_list", "wallpaper_pos",
                new WallPaperEntity(null, "older-detail-w", "wp", 1, "t", "i", "p", false, 0));
        View favourite = toggleFavourite(Screens.launch(WallpaperDetailsActivity.class, intent));
        assertEquals(1, DaoUtils.getWallPaperManager().findByIdStr("older-detail-w").size());
        favourite.performClick();
        assertTrue(DaoUtils.getWallPaperManager().findByIdStr("older-detail-w").isEmpty());
    }

    // ui/wallpaperdetail/WallpaperDetailsActivity: set as wallpaper, when the downloaded file is no image (a link to a web page), says it failed
    @Test
    public void wallpaperDetailSetFromAFileThatIsNoImageSaysItFailed() {
        Screens.downloadService();
        // Both storage permissions are granted up front, so the set-wallpaper click goes straight
        // to downloading.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes as a device does
        Activity screen = Screens.launch(WallpaperDetailsActivity.class, detail(WallpaperDetailsActivity.class, "wallpaper_list", "wallpaper_pos",
                new WallPaperEntity(null, "older-detail-page", "wp", 1, "t", "http://127.0.0.1:" + Screens.PORT + "/web_html/user_policy.html", "p", false, 0)));
        screen.findViewById(R.id.btnSetWallpaper).performClick();
        Screens.idle(1500);
        assertEquals("设置失败，请清除缓存后重新设置", ShadowToast.getTextOfLatestToast());
    }

    // ui/detail/DetailsActivity: favourite, and download of the shown avatar from the server into the gallery folder
    @Test
    public void detailsFavouriteAndDownload() {
        DetailsActivity details = Screens.launch(DetailsActivity.class, detail(DetailsActivity.class, "avatar_list", "avatar_pos", served("older-details-d")));
        toggleFavourite(details);
        assertEquals(1, DaoUtils.getAvatarManager().findByIdStr("older-details-d").size());

        // Granted before the click, so the download runs without a permission request, unlike the
        // share test below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details.findViewById(R.id.btnDownload).performClick();
        Screens.idle(1500);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The saved file name carries the avatar's idStr set by served, so this check finds only
        // this test's download.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ANTS/Avatars/profile_750x750_older-details-d.jpg").length() > 0);
    }

    // ui/detail/DetailsActivity: share of an avatar not saved yet asks for the storage permission, and once granted shares the download
    @Test
    public void detailsShareAsksForStorageFirst() {
        DetailsActivity details = Screens.launch(DetailsActivity.class, detail(DetailsActivity.class, "avatar_list", "avatar_pos", served("older-details-share")));
        Screens.idle(100);
        details.findViewById(R.id.btnShare).performClick();
        // Without the permission, the share click records a permission request, which is read back
        // here.
        ShadowActivity.PermissionsRequest asked = shadowOf(details).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric shows no permission dialog, so the grant is delivered by calling
        // onRequestPermissionsResult with the recorded request code.
        details.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Screens.idle(1500);
        // A share is opened through a chooser intent, which the activity asks to start.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(details).getNextStartedActivity().getAction());
    }
}
