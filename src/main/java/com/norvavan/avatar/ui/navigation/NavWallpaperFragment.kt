/*
 * Builds the wallpaper navigation screen as a tab strip over a ViewPager of four pages. Three
 * pages are WallpaperNewestFragment instances that differ only in their "request_type" argument,
 * and the third page is a WallpaperCategoryFragment. bindView ties the tabs and the pager to each
 * other, opens on the second tab and sends the search icon to WallpaperSearchActivity. loadData
 * and reloadData only log the class name.
 */
package com.norvavan.avatar.ui.navigation

import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.norvavan.avatar.R
import com.norvavan.avatar.ext.reflexWidth
import com.norvavan.avatar.ui.PresenterCustom
import com.norvavan.avatar.ui.ViewCustom
import com.norvavan.avatar.ui.adapter.FragStateVPAdapter
import com.norvavan.avatar.ui.wallpaper.WallpaperCategoryFragment
import com.norvavan.avatar.ui.wallpaper.WallpaperNewestFragment
import com.norvavan.avatar.ui.wallpaper.WallpaperSearchActivity
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cherish.basekit.router.Router
import com.cherish.basekit.utils.LogUtils
import com.google.android.material.tabs.TabLayout

@CreatePresenter(value = PresenterCustom::class)
class NavWallpaperFragment : MvpLazyFragment<ViewCustom, PresenterCustom>(), ViewCustom {

    //数据源
    private val fragList: ArrayList<Fragment> by lazy {
        // List order is tab order, and request_type does not follow position: index 0 carries 0,
        // index 1 carries 1, index 2 is the category page, and index 3 carries 2.
        ArrayList<Fragment>().apply {
            add(
                WallpaperNewestFragment().apply {
                    arguments = Bundle().apply {
                        this.putInt("request_type", 0)
                    }
                }
            )
            add(
                WallpaperNewestFragment().apply {
                    arguments = Bundle().apply {
                        this.putInt("request_type", 1)
                    }
                }
            )
            //分类
            add(WallpaperCategoryFragment())
            add(
                WallpaperNewestFragment().apply {
                    arguments = Bundle().apply {
                        this.putInt("request_type", 2)
                    }
                }
            )
        }
    }

    override fun setLayoutResId(): Int = R.layout.fragment_nav_wallpaper

    override fun bindView() {
        // The casts throw ClassCastException if the layout's views with these ids have other
        // types.
        val tabLayout = findViewById(R.id.tabLayout) as TabLayout
        val viewPager = findViewById(R.id.viewPager) as ViewPager

        //设置适配器
        viewPager.adapter = FragStateVPAdapter(childFragmentManager, fragList)
        //同步 tab 与 viewPager 的切换
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        // Each listener covers one direction: swipes move the tab indicator and taps move the
        // pager. Because this one is registered before the tab at index 1 is selected below, that
        // selection also moves the pager to page 1.
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))

        //线的宽度为指示器label宽度
        tabLayout.reflexWidth()

        //默认选中第二个 tab
        tabLayout.getTabAt(1)?.select()

        //搜索
        (findViewById(R.id.ivSearch) as ImageView).setOnClickListener {
            // mActivity comes from the base fragment. The search screen is opened as a separate
            // activity, not as a page of this pager.
            Router.newIntent(mActivity).to(WallpaperSearchActivity::class.java).launch()
        }
    }

    /**
     * Nothing is fetched here; each page handles its own data.
     */
    override fun loadData() {
        LogUtils.d("loadData----->" + this.javaClass.simpleName)
    }

    /**
     * Unlike ProfileFragment, this reload does not pass the call on to the pages.
     */
    override fun reloadData() {
        LogUtils.d("reloadData--->" + this.javaClass.simpleName)
    }

}
