/*
 * Robolectric tests of the older browsing flows. Each test launches a screen, lets queued work run
 * through Screens.idle, then reads list adapters to check that pages filled from the test server.
 * A tap on a first item is followed by Screens.startNext, whose result is cast to the screen
 * expected next. Pager pages are reached by selecting a TabLayout tab and asking Older which child
 * fragment is shown. Refresh and failure behaviour is checked through the Lists helpers.
 */
package com.norvavan.avatar.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.norvavan.avatar.R;
import com.norvavan.avatar.Screens;
import com.norvavan.avatar.browse.Lists;
import com.norvavan.avatar.bean.Category;
import com.norvavan.avatar.bean.WallpaperCategory;
import com.norvavan.avatar.ui.navigation.category.NavCategoryFragment;
import com.norvavan.avatar.ui.search.SearchActivity;
import com.norvavan.avatar.ui.tab.avatarcategory.TabAvatarCategoryFragment;
import com.norvavan.avatar.ui.tab.hot.TabFragmentHot;
import com.norvavan.avatar.ui.tab.newest.TabFragmentNewest;
import com.norvavan.avatar.ui.tab.recommend.TabFragmentRecommend;
import com.norvavan.avatar.ui.tab.wallpapercategory.TabWallpaperCategoryFragment;
import com.norvavan.avatar.ui.view.AvatarListActivity;
import com.norvavan.avatar.ui.view.MainActivity;
import com.norvavan.avatar.ui.view.WallpaperListActivity;
import com.norvavan.avatar.ui.wallpaperresult.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OlderBrowseTest {

    /**
     * Selects tab number tab in the pager's TabLayout and lets the switch settle, then returns the
     * child page Older sees as shown; getTabAt gives null for an index past the last tab, which
     * throws here.
     */
    private static Fragment select(Fragment pager, int tab) {
        ((TabLayout) pager.requireView().findViewById(R.id.tabLayout)).getTabAt(tab).select();
        Screens.idle(1000);
        return Older.page(pager);
    }

    /**
     * Counts the data items of the page's recyclerView adapter, not its rows, so a load-more
     * footer is not included.
     */
    private static int items(Fragment page) {
        return Older.adapter(page.requireView(), R.id.recyclerView).getData().size();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    // home tab pages (recommend, hot, categories) fill from the server; a category opens AvatarListActivity with its avatars
    @Test
    public void homePagesFillAndCategoryOpensAvatarList() {
        MainActivity main = Screens.launch(MainActivity.class, null);
        Screens.idle(1000);
        // The home pager is found by the tag MainActivity used when adding it.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("hf");
        // Before any tab is selected, the home pager already shows the recommend page.
        Fragment recommend = Older.page(home);
        assertTrue(recommend instanceof TabFragmentRecommend);
        assertTrue(items(recommend) > 0);
        Fragment hot = select(home, 0);
        assertTrue(hot instanceof TabFragmentHot);
        assertTrue(items(hot) > 0);

        Fragment categories = select(home, 2);
        assertTrue(categories instanceof TabAvatarCategoryFragment);
        BaseQuickAdapter<Object, ?> adapter = Older.adapter(categories.requireView(), R.id.recyclerView);
        // The category is read before the tap so its name can be compared with the title of the
        // list it opens.
        Category category = (Category) adapter.getData().get(0);
        Older.tap(adapter, 0);
        // The cast throws ClassCastException if the tap started any screen other than
        // AvatarListActivity.
        AvatarListActivity list = (AvatarListActivity) Screens.startNext();
        Screens.idle(1000);
        assertEquals(category.getName(), title(list));
        // Inside the list screen the avatars sit in the fragment tagged tfh.
        assertTrue(items(list.getSupportFragmentManager().findFragmentByTag("tfh")) > 0);
    }

    // wallpaper tab pages fill; a category opens WallpaperListActivity; the search field opens SearchActivity whose hot keyword opens SearchResultActivity and enters the history, which deletes it
    @Test
    public void wallpaperPagesCategoryAndSearch() {
        MainActivity main = Screens.launch(MainActivity.class, null);
        // The radio button click switches MainActivity to the wallpaper section.
        main.findViewById(R.id.rbWallpaper).performClick();
        Screens.idle(1000);
        Fragment wallpapers = main.getSupportFragmentManager().findFragmentByTag("wf");
        Fragment newest = Older.page(wallpapers);
        assertTrue(newest instanceof TabFragmentNewest);
        assertTrue(items(newest) > 0);

        Fragment categories = select(wallpapers, 2);
        assertTrue(categories instanceof TabWallpaperCategoryFragment);
        BaseQuickAdapter<Object, ?> adapter = Older.adapter(categories.requireView(), R.id.recyclerView);
        WallpaperCategory category = (WallpaperCategory) adapter.getData().get(0);
        Older.tap(adapter, 0);
        WallpaperListActivity list = (WallpaperListActivity) Screens.startNext();
        Screens.idle(1000);
        assertEquals(category.getName(), title(list));
        assertTrue(items(list.getSupportFragmentManager().findFragmentByTag("tfn")) > 0);

        // The search field is part of the wallpaper categories page, which is still attached after
        // the list screen opened.
        categories.requireView().findViewById(R.id.tvSearch).performClick();
        SearchActivity search = (SearchActivity) Screens.startNext();
        Screens.idle(1000);
        // Each child of flowLayout is one hot keyword, read as a TextView below.
        ViewGroup hotTags = search.findViewById(R.id.flowLayout);
        assertTrue(hotTags.getChildCount() > 0);
        TextView tag = (TextView) hotTags.getChildAt(0);
        tag.performClick();
        SearchResultActivity result = (SearchResultActivity) Screens.startNext();
        Screens.idle(1000);
        assertEquals(tag.getText().toString(), title(result));
        // The result list's first page from the server holds 11 items.
        assertEquals(11, Older.adapter(result.getWindow().getDecorView(), R.id.rvResult).getData().size());
        // Measuring and laying out at 1080 by 20000 gives the RecyclerView room to bind every row
        // at once; 11 items plus the load-more footer make 12 children.
        View root = result.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        assertEquals(12, ((RecyclerView) result.findViewById(R.id.rvResult)).getChildCount()); // and the load-more row

        // The SearchActivity is still alive beneath the result screen, so its history list can be
        // read after the search.
        RecyclerView history = search.findViewById(R.id.rvHistory);
        Screens.idle(200);
        // The keyword that was tapped becomes the first history entry.
        assertEquals(tag.getText().toString(), Older.adapter(search.getWindow().getDecorView(), R.id.rvHistory).getData().get(0));
        // The delete button sits in row 0's view holder, which exists only because the history
        // list has been laid out.
        history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelKey).performClick();
        // An empty history afterwards shows that the tapped keyword was its only entry.
        assertTrue(Older.adapter(search.getWindow().getDecorView(), R.id.rvHistory).getData().isEmpty());
    }

    private static RecyclerView list(Fragment page) {
        return page.requireView().findViewById(R.id.recyclerView);
    }

    // hot avatars and newest wallpapers: a refresh cut off by leaving the page does not block the next pull
    @Test
    public void pullReloadsAfterLeavingThePageMidRefresh() {
        MainActivity main = Screens.launch(MainActivity.class, null);
        Screens.idle(1000);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("hf");
        // The lambda is the interruption handed to refreshAgain: it moves to tab 1 and back to tab
        // 0, leaving the hot page and returning to it.
        Lists.refreshAgain(main, list(select(home, 0)), () -> {
            select(home, 1);
            select(home, 0);
        });
        main.findViewById(R.id.rbWallpaper).performClick();
        Screens.idle(1000);
        Fragment wallpapers = main.getSupportFragmentManager().findFragmentByTag("wf");
        // Here the wallpaper pager moves to tab 0 and back to tab 1.
        Lists.refreshAgain(main, list(Older.page(wallpapers)), () -> {
            select(wallpapers, 0);
            select(wallpapers, 1);
        });
    }

    // hot avatars, newest wallpapers and search results while the server is unreachable: failures end the refresh and offer a retry of the load-more
    @Test
    public void failedLoadsEndAndOfferARetry() throws InterruptedException {
        MainActivity main = Screens.launch(MainActivity.class, null);
        Screens.idle(1000);
        // The hot page is selected while the server still runs, so its first load has already
        // succeeded before the server stops.
        Fragment hot = select(main.getSupportFragmentManager().findFragmentByTag("hf"), 0);
        Screens.stopServer();
        Lists.failAndRetry(main, hot.requireView().findViewById(R.id.recyclerView), true);
        main.findViewById(R.id.rbWallpaper).performClick();
        Screens.idle(1000);
        Fragment newest = Older.page(main.getSupportFragmentManager().findFragmentByTag("wf"));
        // The server is stopped again before the wallpaper page's failure check.
        Screens.stopServer();
        Lists.failAndRetry(main, newest.requireView().findViewById(R.id.recyclerView), true);

        // Built by hand and only created, so the screen's lifecycle can halt between creation and
        // display; key carries the search keyword.
        ActivityController<SearchResultActivity> result = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("key", "星空")).create();
        RecyclerView list = result.get().findViewById(R.id.rvResult);
        // Runs the main looper at most 500 times with a 20 ms sleep, about 10 s in all, until the
        // adapter counts more than one item.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() <= 1; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Screens.stopServer(); // before the screen shows: its first layout asks for the next page
        // The screen is started, resumed and made visible only after the server stopped, then
        // handed to failAndRetry with false as the third argument.
        Lists.failAndRetry(result.start().postCreate(null).resume().visible().get(), list, false);
    }

    // ui/navigation/category/NavCategoryFragment lists the categories and opens AvatarListActivity
    @Test
    public void navCategoryOpensAvatarList() {
        NavCategoryFragment fragment = Screens.host(new NavCategoryFragment());
        Screens.idle(1000);
        BaseQuickAdapter<Object, ?> adapter = Older.adapter(fragment.requireView(), R.id.rvCategory);
        assertFalse(adapter.getData().isEmpty());
        Older.tap(adapter, 0);
        Activity list = Screens.startNext();
        // The started screen receives the tapped category's id under the cid extra.
        assertEquals(((Category) adapter.getData().get(0)).getId(), list.getIntent().getStringExtra("cid"));
    }
}
