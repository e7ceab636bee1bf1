/*
 * Drives the home tab of MainActivity under Robolectric. Each test launches the activity, finds
 * NavHomeFragment, picks one ViewPager page and polls until that page's RecyclerView adapter holds
 * rows from the server. It then scrolls, pulls or taps rows as a user would through the Lists
 * helpers. The checks cover adapter sizes, the extras of the next started Intent and the latest
 * toast. The fields main and pager are filled by open, or by the same launch steps written out in
 * a test, so those steps must run before any helper that needs main.
 */
package com.norvavan.avatar.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.norvavan.avatar.R;
import com.norvavan.avatar.Screens;
import com.norvavan.avatar.bean.Level0Item;
import com.norvavan.avatar.greendao.Avatar;
import com.norvavan.avatar.ui.MainActivity;
import com.norvavan.avatar.ui.avatar.AvatarDetailsActivity;
import com.norvavan.avatar.ui.avatar.AvatarListActivity;
import com.norvavan.avatar.ui.avatar.AvatarSearchActivity;
import com.norvavan.avatar.ui.navigation.NavHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Set on every launch; Lists.waitFor, scrollToEnd and tapRow lay out and idle this activity,
     * so it must be the current screen.
     */
    private MainActivity main;
    /**
     * Kept so the recommend test can ask which page the pager starts on.
     */
    private ViewPager pager;

    /**
     * The tab index is also used as the pager index, so tab 0 and page 0 must be the same screen.
     * Returns the page's list only after its adapter has at least one row.
     */
    private RecyclerView open(int tab) {
        main = Screens.launch(MainActivity.class, null);
        NavHomeFragment home = Lists.tab(main, NavHomeFragment.class);
        pager = home.getView().findViewById(R.id.vp_content);
        ((TabLayout) home.getView().findViewById(R.id.tabLayout)).getTabAt(tab).view.performClick();
        // Looked up after the click, so the page is the one the selected tab shows.
        Fragment page = Lists.page(pager, tab);
        // The && keeps the adapter lookup from running while the page has no view yet; the wait
        // ends only once the first server answer has filled the list.
        Lists.waitFor(main, () -> page.getView() != null && Lists.adapter(Lists.list(page.getView())).getData().size() > 0);
        return Lists.list(page.getView());
    }

    // Hot page: a full page plus an ad row, scrolling appends the next page, tapping past the ad opens the detail, pulling reloads.
    @Test
    public void hotPageFillsAppendsOpensDetailAndReloadsOnPull() {
        RecyclerView list = open(0);
        BaseQuickAdapter<?, ?> adapter = Lists.adapter(list);
        // 25 rows: a full page of 24 avatars with the ad row last, at index 24.
        assertEquals(25, adapter.getData().size());
        assertTrue(((Avatar) adapter.getData().get(24)).getFlagIsAd());
        Lists.scrollToEnd(main, list);
        // The wait only needs the size to grow past 25; the exact check that follows proves that
        // one whole page was appended (25 + 25 = 50).
        Lists.waitFor(main, () -> adapter.getData().size() > 25);
        assertEquals(50, adapter.getData().size());

        // With ad rows at 24 and 49, row 26 is the 25th avatar once ads are dropped. The detail
        // gets 50 − 2 = 48 avatars and index 26 − 1 = 25.
        Lists.tapRow(main, list, 26);
        Intent detail = Lists.next();
        assertEquals(AvatarDetailsActivity.class.getName(), detail.getComponent().getClassName());
        List<?> avatars = (List<?>) detail.getSerializableExtra("avatar_list");
        assertEquals(48, avatars.size());
        assertEquals(25, detail.getIntExtra("avatar_pos", -1));
        // The peeked Intent must actually create the detail screen, not just name it.
        assertTrue(Screens.startNext() instanceof AvatarDetailsActivity);

        // The list is scrolled to the top and laid out before the pull. After the reload the 50
        // rows go back to a single page of 25.
        list.scrollToPosition(0);
        Lists.layout(main);
        Lists.pullDown((View) list.getParent());
        Lists.waitFor(main, () -> adapter.getData().size() == 25);
    }

    // Hot page: a refresh cut off by leaving the page does not block the next pull; with the server unreachable a pull ends with a toast and the load-more row offers a retry.
    @Test
    public void hotPageLoadsAgainAfterAStoppedOrFailedRequest() {
        RecyclerView list = open(0);
        // The nav fragment is looked up again because open returns only the list.
        TabLayout tabs = Lists.tab(main, NavHomeFragment.class).getView().findViewById(R.id.tabLayout);
        // Between the two pulls the runnable switches to tab 1, idles and comes back to tab 0, so
        // the first refresh's answer arrives while the page is away. The second pull must still
        // replace row 0.
        Lists.refreshAgain(main, list, () -> {
            tabs.getTabAt(1).view.performClick();
            Screens.idle(300);
            tabs.getTabAt(0).view.performClick();
        });

        // failAndRetry restarts the server in its finally block, so the retry in its last steps
        // reaches a live server.
        Screens.stopServer();
        Lists.failAndRetry(main, list, true);
    }

    // Recommend page (the default): groups of a header and avatar cells, a failed pull ends; a cell opens the detail with its group and rank.
    @Test
    public void recommendShowsGroupsAndACellOpensItsGroupInTheDetail() {
        // No tab is clicked here: the test relies on the pager opening on page 1.
        main = Screens.launch(MainActivity.class, null);
        NavHomeFragment home = Lists.tab(main, NavHomeFragment.class);
        pager = home.getView().findViewById(R.id.vp_content);
        assertEquals(1, pager.getCurrentItem());
        Fragment page = Lists.page(pager, 1);
        Lists.waitFor(main, () -> page.getView() != null && Lists.adapter(Lists.list(page.getView())).getData().size() > 0);
        RecyclerView list = Lists.list(page.getView());
        BaseQuickAdapter<?, ?> adapter = Lists.adapter(list);
        // Row 0 is a group header, and row 1 right after it has view type 222.
        assertTrue(adapter.getData().get(0) instanceof Level0Item);
        assertEquals(222, adapter.getItemViewType(1));
        Screens.stopServer(); // with the server unreachable a pull ends with a toast
        // The finally block restarts the server whether or not the failed-pull checks pass, so the
        // row tap and search below run against a live server.
        try {
            Lists.layout(main);
            Lists.pullDown((View) list.getParent());
            // The pull counts as finished once the list's translation is back to 0.
            Lists.waitFor(main, () -> list.getTranslationY() == 0);
            assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
        } finally {
            Screens.server();
        }

        // The header sits at row 0 and cells follow it, so row 3 is the group's third cell. The
        // detail gets the 6 avatars of that group and index 2.
        Lists.tapRow(main, list, 3);
        Intent detail = Lists.next();
        assertEquals(6, ((List<?>) detail.getSerializableExtra("avatar_list")).size());
        assertEquals(2, detail.getIntExtra("avatar_pos", -1));
        assertTrue(Screens.startNext() instanceof AvatarDetailsActivity);

        // The search icon belongs to the home fragment's own view, not to a page.
        home.getView().findViewById(R.id.iv_search).performClick();
        assertTrue(Screens.startNext() instanceof AvatarSearchActivity);
    }

    // Category page: a category opens AvatarListActivity, which shows that category's avatars.
    @Test
    public void categoryOpensItsAvatars() {
        // Page 2 lists categories; row 1 is tapped.
        RecyclerView list = open(2);
        Lists.tapRow(main, list, 1);
        Intent intent = Lists.next();
        // The title is read from the Intent before the screen starts. The list screen's header
        // must show it, and every loaded avatar's desc must equal it.
        String title = intent.getStringExtra("title");
        AvatarListActivity category = (AvatarListActivity) Screens.startNext();
        assertEquals(title, ((TextView) category.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView avatars = Lists.list(category.getWindow().getDecorView());
        Lists.waitFor(category, () -> Lists.adapter(avatars).getData().size() > 0);
        // Exactly 10 avatars load for that category.
        assertEquals(10, Lists.adapter(avatars).getData().size());
        for (Object avatar : Lists.adapter(avatars).getData()) {
            assertEquals(title, ((Avatar) avatar).getDesc());
        }
    }
}
