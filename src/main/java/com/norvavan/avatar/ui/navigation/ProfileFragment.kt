/*
 * Builds the profile screen as a tab strip over a ViewPager of two NavLocalFragment pages, which
 * differ only in their "request_type" argument, 0 then 1. bindView ties the tabs and the pager to
 * each other in both directions. loadData only logs, while reloadData asks each page to refresh
 * its contents.
 */
package com.norvavan.avatar.ui.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.norvavan.avatar.R
import com.norvavan.avatar.ext.reflexWidth
import com.norvavan.avatar.ui.PresenterCustom
import com.norvavan.avatar.ui.ViewCustom
import com.norvavan.avatar.ui.adapter.FragStateVPAdapter
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cherish.basekit.utils.LogUtils
import com.google.android.material.tabs.TabLayout

@CreatePresenter(value = PresenterCustom::class)
class ProfileFragment : MvpLazyFragment<ViewCustom, PresenterCustom>(), ViewCustom {

    //数据源
    private val fragList: ArrayList<Fragment> by lazy {
        // List order is tab order: position 0 gets request_type 0 and position 1 gets request_type
        // 1.
        ArrayList<Fragment>().apply {
            add(
                NavLocalFragment().apply {
                    arguments = Bundle().apply {
                        this.putInt("request_type", 0)
                    }
                }
            )
            add(
                NavLocalFragment().apply {
                    arguments = Bundle().apply {
                        this.putInt("request_type", 1)
                    }
                }
            )
        }
    }

    override fun setLayoutResId(): Int = R.layout.fragment_nav_profile

    override fun bindView() {
        val tabLayout = findViewById(R.id.tabLayout) as TabLayout
        val viewPager = findViewById(R.id.viewPager) as ViewPager

        //设置适配器
        viewPager.adapter = FragStateVPAdapter(childFragmentManager, fragList)
        //同步 tab 与 viewPager 的切换
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        // One listener moves the tab indicator on swipes and the other moves the pager on tab
        // taps; without either, the two would drift apart.
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))

        //线的宽度为指示器label宽度
        tabLayout.reflexWidth()
    }

    override fun loadData() {
        LogUtils.d("loadData----->" + this.javaClass.simpleName)
    }

    override fun reloadData() {
        // Every element is a NavLocalFragment, so both pages refresh. Reading fragList here
        // creates the pages if bindView has not created them yet.
        fragList.filterIsInstance<NavLocalFragment>().forEach {
            it.refresh()
        }
    }

}
