/*
 * Hosts a tab strip and one swappable content view below it for choosing DIY material. Tab 0 shows
 * templates, tab 1 shows chartlets and tab 2 shows the cut (puzzle) list. Each tab selection
 * removes the current content view, builds a fresh one through the matching init method, and adds
 * it back. The stored item-click listener is handed to each newly built view. currentPosition
 * records the open tab so notifyAdapter knows which kind of view to refresh, and outside listeners
 * hear about tab changes through mTabChangeListener.
 */
package com.norvavan.avatar.ui.diy

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.norvavan.avatar.R
import com.norvavan.avatar.ui.adapter.BaseAdapter
import com.norvavan.avatar.user.UserLoginManager
import com.google.android.material.tabs.TabLayout

class DiyMaterialLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private lateinit var mContentView: View
    /**
     * Set from inflate with this as the parent, which attaches the layout and returns this same
     * LinearLayout, so rootView is the view itself rather than a child.
     */
    private var rootView: LinearLayout
    var bmp: Bitmap? = null
    /**
     * Index of the open tab; notifyAdapter branches on it, so it must be updated before the new
     * content view is built.
     */
    private var currentPosition = 0

    private var mTabChangeListener: com.norvavan.avatar.ui.widget.TabLayout.OnTabSelectedListener? = null

    init {
        rootView = inflate(context, R.layout.layout_diy_material, this) as LinearLayout
        init()

    }

    fun init() {
        mStyleTabs = rootView.findViewById(R.id.tabLayout)
        mStyleTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(t: TabLayout.Tab?) {
                // A null tab counts as position 0 here, but the when below has no branch for null
                // or for any position above 2. In those cases mContentView still holds the view
                // just removed, and that view is added back.
                currentPosition = t?.position ?: 0
                if (::mContentView.isInitialized) {
                    removeView(mContentView)
                }
                when (t?.position) {
                    0 -> initTemplateView()
                    1 -> initChartletView()
                    2 -> initPuzzleView()
                }
                // Weight 1 with MATCH_PARENT lets the content take the space left after the tabs.
                // A fresh LayoutParams is needed because each rebuilt view starts without one.
                val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1F)
                mContentView.layoutParams = layoutParams
                addView(mContentView)

                mTabChangeListener?.onSelectChanged(t?.position ?: 0)
            }

            override fun onTabUnselected(t: TabLayout.Tab?) {

            }

            override fun onTabReselected(t: TabLayout.Tab?) {

            }
        })
        // Builds tab 0's content directly so a view exists from construction, matching
        // currentPosition's starting value of 0.
        initTemplateView()
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1F)
        mContentView.layoutParams = layoutParams
        addView(mContentView)
    }

    fun initTemplateView() {
        mContentView = inflate(context, R.layout.layout_rv_template, null)
        // The listener is still null during construction, so the first template view only gets it
        // later through setOnItemClickListener.
        mItemClickListener?.let {
            (mContentView as DiyTemplateRecycleView).setItemClickListener(it)
        }
    }

    fun initPuzzleView() {
        mContentView = inflate(context, R.layout.layout_diy_cut, null)
        val rvDiyCut = mContentView.findViewById<DiyCutRecyclerView>(R.id.rv_diy_cut)
        mItemClickListener?.let {
            rvDiyCut.setItemClickListener(it)
        }
    }

    fun initStyleView() {
    }

    fun initChartletView() {
        mContentView = DiyChartletLayout(context)
        mItemClickListener?.let {
            (mContentView as DiyChartletLayout).setItemClickListener(it)
        }
    }


    fun notifyAdapter() {
        when (currentPosition) {
            0 -> {
                // This refreshes only when the content root itself is a BaseDiyRecyclerView; for
                // tab 2 the root is the inflated layout_diy_cut layout.
                if (mContentView is BaseDiyRecyclerView) {
                    (mContentView as BaseDiyRecyclerView).mAdapter?.notifyDataSetChanged()
                }
            }
            1 -> {
                if (mContentView is DiyChartletLayout) {
                    (mContentView as DiyChartletLayout).notifyAdapter()
                }

            }
            2 -> {
                if (mContentView is BaseDiyRecyclerView) {
                    (mContentView as BaseDiyRecyclerView).mAdapter?.notifyDataSetChanged()
                }
            }
            3 -> {
                // The VIP badge is hidden only for a logged-in VIP user and shown in every other
                // case.
                mContentView.findViewById<ImageView>(R.id.vip_iv).visibility = if (UserLoginManager.isLogin() && UserLoginManager.getUser().isVip()) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }
        }
    }

    private lateinit var mStyleTabs: TabLayout


    private var mItemClickListener: BaseAdapter.OnItemClickListener<DiyStyle>? = null

    fun setOnItemClickListener(listener: BaseAdapter.OnItemClickListener<DiyStyle>) {
        mItemClickListener = listener
        // Only the current template view is updated here; chartlet and cut views pick up the
        // listener the next time their tab builds them.
        if (mContentView is DiyTemplateRecycleView) {
            (mContentView as DiyTemplateRecycleView).setItemClickListener(mItemClickListener!!)
        }
    }

    fun addOnTabChangeListener(listener: com.norvavan.avatar.ui.widget.TabLayout.OnTabSelectedListener) {
        mTabChangeListener = listener
    }
}
