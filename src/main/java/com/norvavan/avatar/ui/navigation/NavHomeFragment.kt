/*
 * Builds the home screen: a ViewPager of four avatar tabs kept in step with a TabLayout, a search
 * icon that opens the search activity, and a red-envelope button whose visibility follows
 * RedEnvelopeTool's preload result. All wiring happens in bindView, where fragList is first
 * touched and so created lazily. loadData and reloadData only log the class name.
 */
package com.norvavan.avatar.ui.navigation

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.norvavan.avatar.R
import com.norvavan.avatar.ext.reflexWidth
import com.norvavan.avatar.ui.PresenterCustom
import com.norvavan.avatar.ui.ViewCustom
import com.norvavan.avatar.ui.adapter.FragStateVPAdapter
import com.norvavan.avatar.ui.avatar.AvatarCategoryFragment
import com.norvavan.avatar.ui.avatar.AvatarHotFragment
import com.norvavan.avatar.ui.avatar.AvatarRecommendFragment
import com.norvavan.avatar.ui.avatar.AvatarSearchActivity
import com.ark.uikit.envelope.RedEnvelopeDialog
import com.ark.uikit.envelope.RedEnvelopeTool
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cherish.basekit.router.Router
import com.cherish.basekit.utils.LogUtils
import com.google.android.material.tabs.TabLayout

@CreatePresenter(PresenterCustom::class)
class NavHomeFragment : MvpLazyFragment<ViewCustom, PresenterCustom>(),
    ViewCustom {

    /**
     * 切换的fragment集合
     */
    private val fragList by lazy {
        // List order defines the pager positions: 0 is hot (request_type 1), 1 is recommend, 2 is
        // category, and 3 is a second AvatarHotFragment (request_type 0). Tab index 1 is selected
        // by default in bindView, so reordering this list changes the default page.
        val tabFragments = ArrayList<Fragment>()
        //热门fragment
        val tabHot = AvatarHotFragment()
        tabHot.arguments = Bundle().apply {
            putInt("request_type", 1)
        }
        tabFragments.add(tabHot)
        //推荐fragment
        tabFragments.add(AvatarRecommendFragment())
        //分类fragment
        tabFragments.add(AvatarCategoryFragment())
        // This is the same fragment class as position 0, told apart only by its request_type
        // argument, so the two instances remain separate pages.
        val tabDaily = AvatarHotFragment()
        tabDaily.arguments = Bundle().apply {
            putInt("request_type", 0)
        }
        tabFragments.add(tabDaily)
        tabFragments
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_nav_home
    }

    override fun bindView() {
        val tabLayout = findViewById(R.id.tabLayout) as TabLayout
        val vp_content = findViewById(R.id.vp_content) as ViewPager
        // Listeners are added in both directions: page swipes move the tab indicator and tab taps
        // move the pager. The getTabAt(1) select at the end goes through the tab listener, which
        // scrolls the pager to position 1.
        tabLayout.also {
            vp_content.adapter =
                FragStateVPAdapter(childFragmentManager, fragList)
            vp_content.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(it))
            it.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(vp_content))
            it.reflexWidth()
            // 默认推荐
            it.getTabAt(1)?.select()
        }

        (findViewById(R.id.iv_search) as ImageView).setOnClickListener {
            Router.newIntent(mActivity)
                .to(AvatarSearchActivity::class.java)
                .launch()
        }
        //设置红包布局
        val btn_redpacket = findViewById(R.id.btn_redpacket) as ImageView
        // The button is shown before the preload reports its status; onStatus later keeps it or
        // hides it depending on isEnable.
        btn_redpacket.visibility=View.VISIBLE
        RedEnvelopeTool.newBuilder()
            .withLaunch {
            }
            .withDismissType(0)
            .withDefaultEnable(false)
            .build()
            .preload(mActivity, object : RedEnvelopeTool.OnPreloadListener {
                // The dialog is shown as soon as its resources finish loading, without waiting for
                // a tap on the button.
                override fun onResourceReady(redEnvelopeDialog: RedEnvelopeDialog) {
                    redEnvelopeDialog.show()
                }

                // A load failure only logs the URL; this callback does not change the button's
                // visibility.
                override fun onLoadFailed(mUrl: String) {
                    LogUtils.e(mUrl)
                }

                override fun onStatus(
                    isEnable: Boolean,
                    isShowEveryday: Boolean,
                    isTodayShow: Boolean,
                    mUrl: String,
                    links: Array<String>
                ) {
                    btn_redpacket.visibility=if (isEnable)View.VISIBLE else View.GONE

                }
            })

        btn_redpacket.setOnClickListener {

        }

    }


    override fun loadData() {
        LogUtils.d("loadData----->${javaClass.simpleName}")
    }

    override fun reloadData() {
        LogUtils.d("reloadData--->${javaClass.simpleName}")
    }
}
