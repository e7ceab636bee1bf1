/*
 * Builds the bottom bar and its pages from one ordered list of title and page pairs, so a tab's
 * title and its page always share an index. The DIY entry has no page. Selecting it puts the
 * highlight back on the last real tab and opens the system image picker. The picked image comes
 * back through onActivityResult, and its file path opens the DIY editor. lastIndex is the state
 * that links the tab handler and the picker result.
 */
package com.norvavan.avatar.ui

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.norvavan.avatar.R
import com.norvavan.avatar.bean.BottomTab
import com.norvavan.avatar.constant.GlobalConst
import com.norvavan.avatar.ui.diy.DiyEditActivity
import com.norvavan.avatar.ui.navigation.NavGameFragment
import com.norvavan.avatar.ui.navigation.NavHomeFragment
import com.norvavan.avatar.ui.navigation.NavProfileFragment
import com.norvavan.avatar.ui.navigation.NavWallpaperFragment
import com.cherish.basekit.utils.UriUtils

/**
 * The main screen: home, wallpaper, (game,) DIY and profile in the bottom bar. The DIY tab shows
 * no page: it picks a photo and opens the DIY editor with it.
 */
class MainActivity : BaseBottomTabActivity() {
    companion object {
        const val REQUEST_PICK_PHOTO = 100
    }

    /**
     * This must match where pages() inserts DIY. With the game tab the order is home, game, DIY,
     * wallpaper, profile, so DIY is at 2. Without it the order is home, DIY, wallpaper, profile,
     * so DIY is at 1.
     */
    private val diyIndex = if (GlobalConst.SHOW_GAME_TAB) 2 else 1
    /**
     * The last tab that shows a page, starting on home; DIY is never stored here.
     */
    private var lastIndex = 0

    override fun getTabs(): List<BottomTab> {
        // Every tab shares the same icons and colours; only the title differs.
        val tab = { title: Int -> BottomTab(getString(title), R.drawable.tab_icon_selected, R.drawable.tab_icon_normal, R.color.tab_text_selected, R.color.tab_text_normal) }
        return pages().map { tab(it.first) }
    }

    /**
     * Builds a fresh list on each call; for the DIY index the page is null.
     */
    override fun createFragment(index: Int): Fragment? = pages()[index].second()

    /** The tabs in order: their titles and pages; the game tab, when shown, comes before DIY. */
    private fun pages(): List<Pair<Int, () -> Fragment?>> {
        val pages = arrayListOf<Pair<Int, () -> Fragment?>>(R.string.tab_home to { NavHomeFragment() },
                R.string.tab_wallpaper to { NavWallpaperFragment() }, R.string.tab_profile to { NavProfileFragment() })
        // This runs before the DIY insert, so DIY lands after the game tab at diyIndex 2.
        if (GlobalConst.SHOW_GAME_TAB) pages.add(1, R.string.tab_game to { NavGameFragment() })
        pages.add(diyIndex, R.string.tab_diy to { null })
        return pages
    }

    override fun onSelectChanged(position: Int) {
        if (position == diyIndex) {
            // Keeps the DIY tab from staying highlighted, since it has no page to show.
            tabLayout.currentItem = lastIndex
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_PHOTO)
            return
        }
        // Remembered only for tabs with a page, so a later DIY tap can return to it.
        lastIndex = position
        super.onSelectChanged(position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, another request code or an intent without data does nothing.
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == Activity.RESULT_OK && uri != null) {
            // If no file path can be found for the uri, the editor is not opened.
            UriUtils.getRealPathFromUri(this, uri)?.let { DiyEditActivity.launch(this, it) }
        }
    }
}
