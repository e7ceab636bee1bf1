/*
 * Hosts the home screen's four tabs in a ViewPager linked both ways to a TabLayout, and opens on
 * the second tab. The tab fragments are built lazily on first use and served by a state pager
 * adapter through the child fragment manager. The data hooks only log.
 */
package com.norvavan.avatar.ui.navigation.home

import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.norvavan.avatar.R
import com.norvavan.avatar.ext.reflexWidth
import com.norvavan.avatar.ui.adapter.FragStateVPAdapter
import com.norvavan.avatar.ui.tab.avatarcategory.TabAvatarCategoryFragment
import com.norvavan.avatar.ui.tab.hot.TabFragmentHot
import com.norvavan.avatar.ui.tab.recommend.TabFragmentRecommend
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cherish.basekit.utils.LogUtils

@CreatePresenter(HomePresenter::class)
class NavHomeFragment : MvpLazyFragment<IHomeView, HomePresenter>(), IHomeView {
    /**
     * 首页各Tab的Fragment
     */
    private val fragList: ArrayList<Fragment> by lazy {
        // The same hot-tab class fills positions 0 and 3. The two are told apart only by
        // request_type: 1 for the first and 0 for the last.
        arrayListOf<Fragment>().apply {
            /* 热点 */
            add(TabFragmentHot().apply { arguments = Bundle().apply { putInt("request_type", 1) } })
            /* 推荐 */
            add(TabFragmentRecommend())
            /* 分类 */
            add(TabAvatarCategoryFragment())
            add(TabFragmentHot().apply { arguments = Bundle().apply { putInt("request_type", 0) } })
        }

    }

    override fun bindView() {
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // The child fragment manager ties the tab fragments to this fragment's lifecycle rather
        // than to the activity's.
        val adapter = FragStateVPAdapter(childFragmentManager, fragList)
        //设置适配器
        viewPager.adapter = adapter
        //设置ViewPager切换监听
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        //设置Tab切换监听
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))

        tabLayout.reflexWidth()
        // Index 1 is the recommend fragment in fragList. Selecting it turns the pager through the
        // tab listener.
        tabLayout.getTabAt(1)?.select()

    }

    /**
     * Only logs the simple class name, and reloadData below does the same.
     */
    override fun loadData() {
        LogUtils.d("loadData----->" + this.javaClass.simpleName)
    }

    override fun reloadData() {
        LogUtils.d("reloadData--->" + this.javaClass.simpleName)
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_nav_home
    }
}
