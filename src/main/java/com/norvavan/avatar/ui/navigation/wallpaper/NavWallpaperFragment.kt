/*
 * Hosts a tabbed pager of four child pages: three TabFragmentNewest instances that differ only in
 * their "request_type" argument (0, 1 and 2) and a wallpaper category page. bindView hands the
 * lazily built page list to a state pager adapter, links pager and tab layout in both directions,
 * then selects tab 1. loadData and reloadData only write a log line.
 */
package com.norvavan.avatar.ui.navigation.wallpaper

import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import androidx.fragment.app.Fragment
import com.norvavan.avatar.R
import com.norvavan.avatar.ext.reflexWidth
import com.norvavan.avatar.ui.adapter.FragStateVPAdapter
import com.norvavan.avatar.ui.navigation.home.HomePresenter
import com.norvavan.avatar.ui.navigation.home.IHomeView
import com.norvavan.avatar.ui.tab.newest.TabFragmentNewest
import com.norvavan.avatar.ui.tab.wallpapercategory.TabWallpaperCategoryFragment
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cherish.basekit.utils.LogUtils
import kotlinx.android.synthetic.main.fragment_nav_home.*

@CreatePresenter(HomePresenter::class)
class NavWallpaperFragment : MvpLazyFragment<IHomeView, HomePresenter>(), IHomeView {

    // Built on first access, which happens in bindView; the add order fixes pager positions: 0 is
    // request_type 0, 1 is request_type 1, 2 is the category page, 3 is request_type 2.
    private val fragList: ArrayList<Fragment> by lazy {
        val fragList = ArrayList<Fragment>()

        val newestFragment = TabFragmentNewest().apply {
            arguments = Bundle().also {
                it.putInt("request_type", 0)
            }
        }
        fragList.add(newestFragment)

        val mixinFragment = TabFragmentNewest().apply {
            arguments = Bundle().also {
                it.putInt("request_type", 1)
            }
        }
        fragList.add(mixinFragment)

        fragList.add(TabWallpaperCategoryFragment())

        val hotFragment = TabFragmentNewest().apply {
            arguments = Bundle().also {
                it.putInt("request_type", 2)
            }
        }
        fragList.add(hotFragment)

        fragList
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_nav_home
    }

    override fun loadData() {
        LogUtils.d("loadData----->${this.javaClass.simpleName}")
    }

    override fun reloadData() {
        LogUtils.d("reloadData--->${this.javaClass.simpleName}")
    }

    override fun bindView() {
        val fragStateVPAdapter = FragStateVPAdapter(childFragmentManager, fragList)

        viewPager.adapter = fragStateVPAdapter

        // Both listeners are needed: the first moves the tab indicator when the user swipes, the
        // second moves the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))

        tabLayout.reflexWidth()
        // Must come after the listeners are registered so selecting tab 1 also moves the pager to
        // the request_type 1 page; getTabAt returns null when fewer than two tabs exist, and then
        // nothing is selected.
        tabLayout.getTabAt(1)?.select()
    }
}
