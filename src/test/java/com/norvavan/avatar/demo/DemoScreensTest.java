/*
 * Starts demo and side screens of the app one at a time under Robolectric and checks only what
 * each shows or sends. Covers the ks content pages, the media-share launch, a no-ad banner, the
 * game list, the rings WebView, the profile pages, AdDialog and the bottom-tab base screen.
 * DownloadService is driven by hand: its builder's service Intent is read back and run through
 * Robolectric's service controller. The test then listens on LocalBroadcastManager until the last
 * status is no longer progress. Most tests only start a screen and check its views; the download
 * tests idle until a broadcast arrives.
 */
package com.norvavan.avatar.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cherish.nethelper.RetrofitHelper;
import com.ixdetro.adsdk.download.DownloadService;
import com.kwad.sdk.api.KsPageFragment;
import com.norvavan.avatar.R;
import com.norvavan.avatar.Screens;
import com.norvavan.avatar.api.IApiService;
import com.norvavan.avatar.ui.BaseBottomTabActivity;
import com.norvavan.avatar.ui.avatar.TestActivity;
import com.norvavan.avatar.ui.ks.KsShareData;
import com.norvavan.avatar.ui.ks.TestContentAllianceActivity;
import com.norvavan.avatar.ui.ks.TestContentLivePageActivity;
import com.norvavan.avatar.ui.ks.TestHorizontalFeedActivity;
import com.norvavan.avatar.ui.ks.TestMediaShareActivity;
import com.norvavan.avatar.ui.ks.TestSubAdFragment;
import com.norvavan.avatar.ui.navigation.NavGameFragment;
import com.norvavan.avatar.ui.navigation.NavLocalFragment;
import com.norvavan.avatar.ui.navigation.NavRingsFragment;
import com.norvavan.avatar.ui.navigation.ProfileFragment;
import com.norvavan.avatar.ui.widget.AdDialog;
import com.norvavan.avatar.ui.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

    /**
     * The page is a KsPageFragment in R.id.container whose root view has no children. requireView
     * throws if the fragment has no view.
     */
    private static boolean showsEmptyPage(FragmentActivity activity) {
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return page instanceof KsPageFragment && ((ViewGroup) page.requireView()).getChildCount() == 0;
    }

    // the ks content, live and horizontal-feed demo screens and TestSubAdFragment start and show their empty pages; TestSubAdFragment's page goes with it
    @Test
    public void ksDemoScreensShowEmptyPages() {
        assertTrue(showsEmptyPage(Screens.launch(TestContentAllianceActivity.class, null)));
        // This screen is given extras key1 and key3; the other two start with no Intent extras.
        assertTrue(showsEmptyPage(Screens.launch(TestContentLivePageActivity.class, new Intent().putExtra("key1", 5).putExtra("key3", "c"))));
        assertTrue(showsEmptyPage(Screens.launch(TestHorizontalFeedActivity.class, null)));
        TestSubAdFragment sub = Screens.host(new TestSubAdFragment());
        assertTrue(sub.getChildFragmentManager().findFragmentById(R.id.fragment_container) instanceof KsPageFragment);
        // The add-ad button must answer with a toast that reports zero inserted ads.
        sub.requireView().findViewById(R.id.demo_testAdd).performClick();
        assertEquals("插入广告0条", ShadowToast.getTextOfLatestToast());
        FragmentActivity host = sub.requireActivity();
        // commitNow runs the removal at once, so the host's fragment list can be checked on the
        // next line; it must then be empty.
        host.getSupportFragmentManager().beginTransaction().remove(sub).commitNow();
        assertEquals(List.of(), host.getSupportFragmentManager().getFragments());
    }

    // TestMediaShareActivity starts with the mediaShareUrl that KsShareData parses from the share JSON; unreadable JSON starts nothing
    @Test
    public void mediaShareStartsFromParsedShareData() {
        Activity host = Screens.launch(TestContentAllianceActivity.class, null);
        TestMediaShareActivity.launch(host, 7L, new KsShareData("{\"mediaShareUrl\":\"ksad://share/1\",\"videoDesc\":\"d\"}"));
        // getNextStartedActivity takes the Intent off Robolectric's queue, so the null check below
        // sees only what the second launch started.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals("ksad://share/1", started.getStringExtra("shareSchema"));
        // posId is read with a default of 0, so a missing extra would fail against 7.
        assertEquals(7L, started.getLongExtra("posId", 0));
        assertTrue(showsEmptyPage((FragmentActivity) Screens.start(started)));
        // Share data built from text that is not JSON must make launch start nothing.
        TestMediaShareActivity.launch(host, 7L, new KsShareData("no json"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    // ui/avatar/TestActivity gets onNoAD from the GDT stand-in and shows no banner; NavGameFragment hides its loading view once the (empty) game list is ready
    @Test
    public void noAdAndEmptyGameList() {
        TestActivity test = Screens.launch(TestActivity.class, null);
        Screens.idle(200);
        // With no ad loaded, the banner frame stays empty.
        assertEquals(0, ((FrameLayout) test.findViewById(R.id.fl_banner)).getChildCount());
        NavGameFragment game = Screens.host(new NavGameFragment());
        Screens.idle(1000);
        // After a 1000 ms idle the loading view must be GONE even though the game list is empty.
        assertEquals(View.GONE, game.requireView().findViewById(R.id.loading_view).getVisibility());
    }

    // ui/navigation/NavRingsFragment loads its page in a WebView inside its layout
    @Test
    public void ringsLoadTheirPageInAWebView() {
        NavRingsFragment rings = Screens.host(new NavRingsFragment());
        ViewGroup parent = rings.requireView().findViewById(R.id.mLayout);
        // The WebView is the first child of the first child of mLayout.
        WebView web = (WebView) ((ViewGroup) parent.getChildAt(0)).getChildAt(0);
        assertEquals("http://iring.diyring.cc/friendv2/YOUR_PARTNER_ID#/", shadowOf(web).getLastLoadedUrl());
    }

    // DownloadService's Builder downloads from the server broadcasting its progress, and hands the finished APK to the installer
    @Test
    public void downloadServiceBroadcastsProgressAndInstalls() {
        Application app = RuntimeEnvironment.getApplication();
        // The server must be up: the download URL comes from its hot list.
        Screens.server();
        HashMap<String, String> query = new HashMap<>();
        query.put("limit", "1");
        // Asks for a single hot avatar and downloads its thumb, so the file comes from a URL the
        // server really serves.
        String url = RetrofitHelper.getInstance().createService(IApiService.class).getHotList(query).blockingFirst().getRes().getAvatar().get(0).getThumb();
        List<int[]> received = new ArrayList<>();
        // Each broadcast is stored as a {status, progress} pair; 9 marks a missing extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(new int[]{intent.getIntExtra(DownloadService.STATUS, 9), intent.getIntExtra(DownloadService.PROGRESS, 9)});
            }
        }, new IntentFilter(DownloadService.ACTION));

        DownloadService.Builder.create(url).setStoreDir("demo-download").setStoreFileName("demo.apk").setIsSendBroadcast(true).build(app);
        // build only asks for the service. Robolectric records the start without running the
        // service, so the recorded Intent is fed to a service controller, and create and
        // startCommand run it by hand.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Idles until the latest broadcast is anything other than a progress update, which ends
        // the download.
        Screens.idleUntil(() -> !received.isEmpty() && received.get(received.size() - 1)[0] != DownloadService.UPDATE_PROGRESS_STATUS);
        assertEquals(DownloadService.UPDATE_PROGRESS_STATUS, received.get(0)[0]);
        int[] last = received.get(received.size() - 1);
        assertEquals(DownloadService.UPDATE_SUCCESS_STATUS, last[0]);
        // The last broadcast must be success with progress 100, after at least one progress
        // broadcast first.
        assertEquals(100, last[1]);
        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer is asked for with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    // Without a store file name the download ends in an error broadcast, not a crash of its task
    @Test
    public void downloadServiceWithoutFileNameReportsError() {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> statuses = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra(DownloadService.STATUS, 9));
            }
        }, new IntentFilter(DownloadService.ACTION));

        // No setStoreDir or setStoreFileName here; only the missing name separates this case from
        // the one above.
        DownloadService.Builder.create("http://127.0.0.1:" + Screens.PORT + "/demo.apk").setIsSendBroadcast(true).build(app);
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Screens.idleUntil(() -> !statuses.isEmpty() && statuses.get(statuses.size() - 1) != DownloadService.UPDATE_PROGRESS_STATUS);
        // The final status must be an error, so the task ended with a report and did not stop
        // without a broadcast.
        assertEquals(DownloadService.UPDATE_ERROR_STATUS, (int) statuses.get(statuses.size() - 1));
    }

    // ProfileFragment shows its two NavLocalFragment pages, AdDialog shows its ad slot, BaseBottomTabActivity starts with no tabs
    @Test
    public void profileFragmentAdDialogAndBottomTabScreenStart() {
        ProfileFragment profile = Screens.host(new ProfileFragment());
        // The 500 ms idle lets the profile's pager create its child pages before they are counted.
        Screens.idle(500);
        int pages = 0;
        // Only NavLocalFragment children are counted; exactly two are expected.
        for (Fragment page : profile.getChildFragmentManager().getFragments()) {
            pages += page instanceof NavLocalFragment ? 1 : 0;
        }
        assertEquals(2, pages);
        // The dialog needs an activity, so the profile's host serves as its context.
        AdDialog dialog = new AdDialog(profile.requireActivity());
        dialog.show();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.ad) instanceof FrameLayout);
        BaseBottomTabActivity tabs = Screens.launch(BaseBottomTabActivity.class, null);
        // The base screen's bar must have no tab children of its own.
        assertEquals(0, ((TabLayout) tabs.findViewById(R.id.my_tabLayout)).getChildCount());
    }
}
