/*
 * Shows a list of wallpapers from the intent as horizontally swiped, one-per-page images. It wires
 * its buttons to the presenter and keeps the favorite toggle in sync with whichever item is on
 * screen. The presenter reaches back through selectWallPaper, which is computed from the layout
 * manager on each read. The list must already be set up in onCreate before any button or scroll
 * event can use mAdapter and mLayoutManager.
 */
package com.norvavan.avatar.ui.wallpaperdetail

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.norvavan.avatar.R
import com.norvavan.avatar.greendao.WallPaperEntity
import com.norvavan.avatar.ui.adapter.DetailImageAdapter
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpAppCompatActivity
import com.cherish.basekit.statusbar.ImmersionBar
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_details_wallpaper.*

@CreatePresenter(WallpaperDetailPresenter::class)
class WallpaperDetailsActivity : MvpAppCompatActivity<IWallpaperDetail, WallpaperDetailPresenter>(),
        IWallpaperDetail, View.OnClickListener {
    // Only assigned when the intent carries a wallpaper list, so it is left unset otherwise.
    private lateinit var mAdapter: DetailImageAdapter
    private lateinit var mLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this runs ahead of inflating
        // the layout.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.let {
                // On API 21 and up, content is laid out behind the status and navigation bars, and
                // both bars are drawn transparent.
                it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                it.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                it.statusBarColor = Color.TRANSPARENT
                it.navigationBarColor = Color.TRANSPARENT
            }

        }
        setContentView(R.layout.activity_details_wallpaper)

        ImmersionBar.with(this)
                .barColor(R.color.color_mask)
                .statusBarDarkFont(false, 0.2f)
                .titleBar(titleBar)
                .init()
        // Both extras come from the caller; the position defaults to 0 and must be a valid index
        // into the list used at the initial favorite lookup below.
        val wallPaperList = intent.getSerializableExtra("wallpaper_list") as ArrayList<WallPaperEntity>?
        val pos = intent.getIntExtra("wallpaper_pos", 0)

        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        btnDownload.setOnClickListener(this)
        btnBack.setOnClickListener(this)
        btnShare.setOnClickListener(this)
        cbFavorite.setOnClickListener(this)
        btnSetWallpaper.setOnClickListener(this)

        // With no list in the intent, the RecyclerView gets no adapter, and the favorite state is
        // never initialised.
        wallPaperList?.let {
            mAdapter = DetailImageAdapter(wallPaperList)
            rvDetails.layoutManager = mLayoutManager
            rvDetails.adapter = mAdapter
            val itemAnimator = rvDetails.itemAnimator
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            rvDetails.setOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Favorite state is refreshed only once scrolling stops, using the first
                    // visible item as the page now shown; a null item passes a null id to isFav.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val first = mLayoutManager.findFirstVisibleItemPosition()
                        cbFavorite.isSelected = mvpPresenter.isFav(mAdapter.getItem(first)?.idStr)
                    }
                }
            })
            // scrollToPosition does not report a scroll-state change, so the favorite flag for the
            // starting item is set directly here.
            rvDetails.scrollToPosition(pos)
            cbFavorite.isSelected = mvpPresenter.isFav(wallPaperList[pos].idStr)
            // The snap helper makes each fling settle on a single item, giving page-by-page
            // swiping.
            val snapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(rvDetails)
        }

    }

    override fun onResume() {
        super.onResume()
        // Analytics session tracking requires onResume and onPause to be reported in pairs for
        // each activity.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override val selectWallPaper: WallPaperEntity?
        get() {
            // Evaluated on every read, so the presenter always gets the item that is first visible
            // at that moment.
            val first = mLayoutManager.findFirstVisibleItemPosition()
            return mAdapter.getItem(first)
        }

    override val activity: Activity?
        get() {
            return this
        }

    override fun onDestroy() {
        super.onDestroy()
        // Tears down the ImmersionBar setup made for this activity in onCreate.
        ImmersionBar.with(this).destroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
            R.id.btnShare -> mvpPresenter.shareSystem()
            R.id.cbFavorite -> {
                // The checkbox's selected flag is flipped first, and that new value is what the
                // presenter receives.
                cbFavorite.isSelected = !cbFavorite.isSelected
                mvpPresenter.setFav(cbFavorite.isSelected)
            }
            R.id.btnDownload -> mvpPresenter.downloadWallPaper()
            R.id.btnSetWallpaper -> mvpPresenter.setWallpaper()
        }
    }

}
