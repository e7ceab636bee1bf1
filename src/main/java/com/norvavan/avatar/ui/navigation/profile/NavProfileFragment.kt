/*
 * Hosts the avatar and wallpaper lists as two pages of a ViewPager kept in step with a TabLayout.
 * The child fragments are built once, lazily, and handed to a state pager adapter on the child
 * fragment manager. Reloading this page refreshes both children rather than loading anything
 * itself.
 */
package com.norvavan.avatar.ui.navigation.profile

import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.norvavan.avatar.R
import com.norvavan.avatar.ext.reflexWidth
import com.norvavan.avatar.ui.adapter.FragStateVPAdapter
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cherish.basekit.utils.LogUtils

/**
 * 本地 fragment
 */

@CreatePresenter(ProfilePresenter::class)
class NavProfileFragment : MvpLazyFragment<IProfileView, ProfilePresenter>(), IProfileView {

    /**
     * Page order follows this list: index 0 gets request_type 0 for avatars, and index 1 gets
     * request_type 1 for wallpapers. Being lazy, the same two instances are reused if the view is
     * bound again.
     */
    private val fragList by lazy {
        val arrayList = ArrayList<Fragment>()
        val localFrag1 = LocalListFragment()
        val arguments1 = Bundle()
        arguments1.putInt("request_type", 0)
        localFrag1.arguments = arguments1
        arrayList.add(localFrag1)
        val localFrag2 = LocalListFragment()
        val arguments2 = Bundle()
        arguments2.putInt("request_type", 1)
        localFrag2.arguments = arguments2
        arrayList.add(localFrag2)
        return@lazy arrayList
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_nav_profile
    }

    override fun bindView() {
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout);
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        val stateVPAdapter = FragStateVPAdapter(childFragmentManager, fragList)
        viewPager.adapter = stateVPAdapter
        // Both listeners are needed: the first moves the tab indicator when a page is swiped, and
        // the second switches pages when a tab is tapped.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
        tabLayout.reflexWidth()
    }

    override fun loadData() {
        LogUtils.d("loadData----->${this::class.java.simpleName}")
    }

    override fun reloadData() {
        // Forwards to each child's refresh, so both lists re-query even if only one is visible.
        fragList.filterIsInstance<LocalListFragment>().forEach {
            it.refresh()
        }
    }
}
