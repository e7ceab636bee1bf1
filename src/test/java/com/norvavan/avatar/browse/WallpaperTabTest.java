/*
 * Drives the wallpaper tab of MainActivity under Robolectric. open switches the bottom bar to the
 * wallpaper section, selects one page of NavWallpaperFragment's pager and waits until its list has
 * rows. The tests then scroll, tap and pull through the Lists helpers and check row counts,
 * wallpaper ids, detail extras and the search screens. ids turns an adapter's rows into id
 * strings, so sets of ids can be compared without caring about order. open sets main and nav, and
 * every test calls it first because the later steps read those fields.
 */
package com.norvavan.avatar.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.norvavan.avatar.R;
import com.norvavan.avatar.Screens;
import com.norvavan.avatar.greendao.WallPaperEntity;
import com.norvavan.avatar.ui.MainActivity;
import com.norvavan.avatar.ui.navigation.NavWallpaperFragment;
import com.norvavan.avatar.ui.wallpaper.WallpaperDetailsActivity;
import com.norvavan.avatar.ui.wallpaper.WallpaperListActivity;
import com.norvavan.avatar.ui.wallpaper.WallpaperSearchActivity;
import com.norvavan.avatar.ui.wallpaper.WallpaperSearchResultActivity;
import com.norvavan.avatar.ui.widget.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTabTest {

    /**
     * Set by open; the Lists helpers lay out and idle this activity.
     */
    private MainActivity main;
    /**
     * Set by open; the tests read its TabLayout, ViewPager and search icon.
     */
    private NavWallpaperFragment nav;

    /**
     * The bottom bar is the app's own TabLayout, whose third child opens the wallpaper section.
     * After a short idle the fragment is looked up, then the inner Material TabLayout selects page
     * tab.
     */
    private RecyclerView open(int tab) {
        main = Screens.launch(MainActivity.class, null);
        ((com.norvavan.avatar.ui.widget.TabLayout) main.findViewById(R.id.my_tabLayout)).getChildAt(2).performClick();
        Screens.idle(100);
        nav = Lists.tab(main, NavWallpaperFragment.class);
        ((TabLayout) nav.getView().findViewById(R.id.tabLayout)).getTabAt(tab).view.performClick();
        Fragment page = Lists.page((ViewPager) nav.getView().findViewById(R.id.viewPager), tab);
        Lists.waitFor(main, () -> page.getView() != null && Lists.adapter(Lists.list(page.getView())).getData().size() > 0);
        return Lists.list(page.getView());
    }

    /**
     * Casts every row to WallPaperEntity, ad rows included. Their ids may be null, which is why a
     * caller drops nulls before counting.
     */
    private static List<String> ids(BaseQuickAdapter<?, ?> adapter) {
        List<String> ids = new ArrayList<>();
        for (Object wallpaper : adapter.getData()) {
            ids.add(((WallPaperEntity) wallpaper).getIdStr());
        }
        return ids;
    }

    // Mixin page: a page with an ad among the items and an ad row, scrolling appends the next wallpapers (each shown once), tapping past the ad opens the detail; the hot and new pages fill too.
    @Test
    public void pagesFillAppendAndOpenTheDetail() {
        RecyclerView list = open(1);
        BaseQuickAdapter<?, ?> adapter = Lists.adapter(list);
        // 17 rows on the first page: an ad among the items plus an ad row last, at index 16.
        assertEquals(17, adapter.getData().size());
        assertTrue(((WallPaperEntity) adapter.getData().get(16)).getIsAdFlag());
        Lists.scrollToEnd(main, list);
        Lists.waitFor(main, () -> adapter.getData().size() > 17);
        // One more page of the same shape: 17 + 17 = 34.
        assertEquals(34, adapter.getData().size());
        // 34 rows minus the four ad rows leave 30 ids. A set of 30 means no wallpaper is shown
        // twice.
        List<String> shown = ids(adapter);
        shown.removeIf(Objects::isNull);
        assertEquals(30, new HashSet<>(shown).size());

        // Before row 17 come two ads (one among the first page's items and the row at 16). So row
        // 17 is index 17 − 2 = 15 in the 30-entry list the detail gets.
        Lists.tapRow(main, list, 17);
        Intent detail = Lists.next();
        assertEquals(30, ((List<?>) detail.getSerializableExtra("wallpaper_list")).size());
        assertEquals(15, detail.getIntExtra("wallpaper_pos", -1));
        assertTrue(Screens.startNext() instanceof WallpaperDetailsActivity);

        ((TabLayout) nav.getView().findViewById(R.id.tabLayout)).getTabAt(3).view.performClick();
        // Page 3 (hot) must open with wp29 first.
        Fragment hot = Lists.page((ViewPager) nav.getView().findViewById(R.id.viewPager), 3);
        Lists.waitFor(main, () -> hot.getView() != null && Lists.adapter(Lists.list(hot.getView())).getData().size() > 0);
        assertEquals("wp29", ids(Lists.adapter(Lists.list(hot.getView()))).get(0));
        ((TabLayout) nav.getView().findViewById(R.id.tabLayout)).getTabAt(0).view.performClick();
        Fragment newest = Lists.page((ViewPager) nav.getView().findViewById(R.id.viewPager), 0);
        // Page 0 must fill to exactly 17 rows, the same page size as the mixin page.
        Lists.waitFor(main, () -> newest.getView() != null && Lists.adapter(Lists.list(newest.getView())).getData().size() == 17);
    }

    // Mixin page: a refresh cut off by leaving the page does not block the next pull.
    @Test
    public void pullReloadsAfterLeavingThePageMidRefresh() {
        RecyclerView list = open(1);
        TabLayout tabs = nav.getView().findViewById(R.id.tabLayout);
        // Leaves for page 0 and comes back to page 1 between the two pulls, the mirror of the home
        // tab's hot-page test.
        Lists.refreshAgain(main, list, () -> {
            tabs.getTabAt(0).view.performClick();
            Screens.idle(300);
            tabs.getTabAt(1).view.performClick();
        });
    }

    // Category page: a category opens WallpaperListActivity with that category's wallpapers.
    @Test
    public void categoryOpensItsWallpapers() {
        // Page 2 lists categories; row 2 is tapped and the list screen started from that tap is
        // checked.
        RecyclerView list = open(2);
        Lists.tapRow(main, list, 2);
        WallpaperListActivity category = (WallpaperListActivity) Screens.startNext();
        assertEquals("萌宠", ((TextView) category.findViewById(R.id.tvTitle)).getText().toString());
        BaseQuickAdapter<?, ?> adapter = Lists.adapter(Lists.list(category.getWindow().getDecorView()));
        Lists.waitFor(category, () -> adapter.getData().size() > 0);
        // Compared as sets, so only membership counts, not order: the category loads exactly wp15
        // to wp21.
        assertEquals(new HashSet<>(Arrays.asList("wp15", "wp16", "wp17", "wp18", "wp19", "wp20", "wp21")), new HashSet<>(ids(adapter)));
    }

    // Search: hot keywords show (another batch replaces them), a keyword goes to the history and can be deleted, its results match.
    @Test
    public void hotKeywordSearchesAndKeepsHistory() {
        // Opening page 1 is only needed to set nav; the returned list is not used.
        open(1);
        nav.getView().findViewById(R.id.ivSearch).performClick();
        WallpaperSearchActivity screen = (WallpaperSearchActivity) Screens.startNext();
        FlowLayout tags = screen.findViewById(R.id.flowLayout);
        // Hot keywords arrive from the server, so the test waits for the first tags.
        Lists.waitFor(screen, () -> tags.getChildCount() > 0);
        assertEquals(8, tags.getChildCount());
        // A next-batch tap must replace the tags, not add to them. After a 1000 ms idle there are
        // still 8, and the first one has the new batch's text.
        screen.findViewById(R.id.btnNext).performClick();
        Screens.idle(1000);
        assertEquals(8, tags.getChildCount());
        assertEquals("星空", ((TextView) tags.getChildAt(0)).getText().toString());

        // The tap both records the keyword in the history and starts the results screen. The
        // Intent is only peeked here and started below.
        tags.getChildAt(0).performClick();
        Intent result = Lists.next();
        RecyclerView history = screen.findViewById(R.id.rvHistory);
        assertEquals(Arrays.asList("星空"), Lists.adapter(history).getData());
        // The layout pass creates the history row's view holder; without it
        // findViewHolderForAdapterPosition can return null.
        Lists.layout(screen);
        history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelKey).performClick();
        assertEquals(0, Lists.adapter(history).getData().size());

        // The results screen is started from the Intent the tag tap produced, so it searches that
        // keyword.
        WallpaperSearchResultActivity results = (WallpaperSearchResultActivity) Screens.start(result);
        BaseQuickAdapter<?, ?> adapter = Lists.adapter(results.findViewById(R.id.rvResult));
        Lists.waitFor(results, () -> adapter.getData().size() > 0);
        assertEquals(new HashSet<>(Arrays.asList("wp10", "wp29", "wp30", "wp31", "wp32", "wp33", "wp34", "wp41", "wp42", "wp43")), new HashSet<>(ids(adapter)));
    }
}
