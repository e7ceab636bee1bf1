/*
 * Shows a full-screen, horizontally paged viewer over a wallpaper list passed in the intent, with
 * buttons to download, set as wallpaper, share and toggle favorite. onCreate makes the window draw
 * behind transparent system bars, then builds a RecyclerView with a PagerSnapHelper so one image
 * settles at a time, starting at the passed position. The current wallpaper is whichever item the
 * layout manager reports as first visible; selectWallPaper exposes it to the presenter, and the
 * favorite state is re-read from the presenter each time scrolling stops. The presenter runs
 * downloads and reports back through onPendingDownload, onProgress and the success or failure
 * hooks, which show, advance and hide the progress bar.
 */
package com.norvavan.avatar.ui.wallpaper

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.SnapHelper
import com.norvavan.avatar.R
import com.norvavan.avatar.ext.ShowVideoAdsUtils
import com.norvavan.avatar.greendao.WallPaperEntity
import com.norvavan.avatar.ui.AbsMvpAppCompatActivity
import com.norvavan.avatar.ui.adapter.DetailImageAdapter
import com.norvavan.avatar.user.UserLoginManager
import com.ark.adkit.polymers.polymer.ADTool
import com.ark.commons.ArkTool
import com.ark.dict.SharedPrefUtils
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.statusbar.ImmersionBar
import com.cherish.basekit.utils.ToastUtils

@CreatePresenter(PresenterDetails::class)
class WallpaperDetailsActivity : AbsMvpAppCompatActivity<ViewDetails, PresenterDetails>(), ViewDetails, View.OnClickListener {

    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var mAdapter: DetailImageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, which Android enforces by
        // throwing, so this call has to stay ahead of the layout inflation.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //取消透明状态栏和透明导航栏
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
            // These layout flags let content extend under the status and navigation bars, and the
            // transparent bar colors below let the image show through them.
            window.decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            )
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.activity_details_wallpaper)
        mvpPresenter.init(this)
        ImmersionBar.with(this)
                .barColor(R.color.color_mask)
                .statusBarDarkFont(false, 0.2f)
                .titleBar(findViewById<FrameLayout>(R.id.titleBar))
                .init()
        // When the list extra is absent, the whole pager setup in the block below is skipped.
        val list = intent.getSerializableExtra("wallpaper_list") as ArrayList<WallPaperEntity>?
        val posSelect = intent.getIntExtra("wallpaper_pos", 0)
        mLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<TextView>(R.id.btnDownload).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnShare).setOnClickListener(this)
        findViewById<TextView>(R.id.cbFavorite).setOnClickListener(this)
        findViewById<TextView>(R.id.btnSetWallpaper).setOnClickListener(this)
        if (list != null) {
            mAdapter = DetailImageAdapter(list)
            val rvDetails = findViewById<RecyclerView>(R.id.rvDetails)
            rvDetails.layoutManager = mLayoutManager
            rvDetails.adapter = mAdapter
            (rvDetails.itemAnimator as SimpleItemAnimator?)!!.supportsChangeAnimations = false
            rvDetails.setOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The listener acts only once scrolling is idle, after the snap helper has
                    // settled a whole page. At that point the first visible position is the page
                    // on screen.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val pos = mLayoutManager.findFirstVisibleItemPosition()
                        findViewById<TextView>(R.id.cbFavorite).isSelected = mvpPresenter.isFav(mAdapter.getItem(pos)?.idStr)
                    }
                }
            })
            rvDetails.scrollToPosition(posSelect)
            // The listener reacts only to scroll-state changes, so the favorite state of the
            // starting page is set directly here.
            findViewById<TextView>(R.id.cbFavorite).isSelected = mvpPresenter.isFav(list[posSelect].idStr)
            val snapHelper: SnapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.rvDetails))
        }

        // The flag is saved right after the dialog is shown, so the rate dialog appears at most
        // once across launches.
        if (!SharedPrefUtils.get("hasRate", false)) {
            ArkTool.getRateManager().showRateDialog(this)
            SharedPrefUtils.put("hasRate", true)
        }
        if (UserLoginManager.isLogin()) {
            mvpPresenter?.loadProfileWallpaper()
        }
        //插屏广告预加载
        if (!UserLoginManager.isVip()){
            ADTool.getADTool().manager.getVideoWrapper().loadFull(this, null)
        }


    }

    /**
     * The value is recomputed on each access from the layout manager. For example, after snapping
     * to the fifth page it returns the item at position 4.
     */
    override val selectWallPaper: WallPaperEntity? get() {
        val pos = mLayoutManager.findFirstVisibleItemPosition()
        return mAdapter.getItem(pos)
    }

    override val activity: Activity get() {
        return this
    }

    override fun onPendingDownload() {
        findViewById<ProgressBar>(R.id.loading_progress).progress = 0
        findViewById<ProgressBar>(R.id.loading_progress).visibility = View.VISIBLE
    }

    override fun onDownloadFailure() {
        findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
    }

    override fun onDownloadSuccess() {
        findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
    }

    override fun onProgress(soFarBytes: Int, totalBytes: Int) {
        // total size may be unknown (zero or negative)
        if (totalBytes > 0) {
            // The product is computed as Long because 30,000,000 bytes times 100 exceeds
            // Int.MAX_VALUE. In that case 30,000,000 of 60,000,000 bytes gives 50.
            findViewById<ProgressBar>(R.id.loading_progress).progress = (soFarBytes.toLong() * 100 / totalBytes).toInt()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.btnBack -> {
                    finish()
                }
                R.id.btnDownload -> {
                    mvpPresenter.downloadWallPaper()
                }
                R.id.btnSetWallpaper -> {
                    val wallPaper = selectWallPaper
                    if (wallPaper != null) {
                        // If checkExist is false, a reward video is offered first. Both listener
                        // callbacks call setWallpaper, so the wallpaper is set whether the video
                        // is watched or the dialog is closed.
                        if (mvpPresenter.checkExist(wallPaper)) {
                            mvpPresenter.setWallpaper()
                        } else {
                            ShowVideoAdsUtils.showRewardVideo(this, object : ShowVideoAdsUtils.AdDialogListener {
                                override fun onShowVideo() {
                                    mvpPresenter.setWallpaper()
                                }

                                override fun onClose() {
                                    mvpPresenter.setWallpaper()
                                }

                            }, false)
                        }
                    } else {
                        // With no current item, the call still goes to the presenter, which
                        // decides what to do.
                        mvpPresenter.setWallpaper()
                    }
                }
                R.id.btnShare -> {
                    // Sharing follows the same reward-video pattern, with shareSystem run from
                    // either callback but passing true instead of false as the last argument.
                    ShowVideoAdsUtils.showRewardVideo(this, object : ShowVideoAdsUtils.AdDialogListener {
                        override fun onShowVideo() {
                            mvpPresenter.shareSystem()
                        }

                        override fun onClose() {
                            mvpPresenter.shareSystem()
                        }

                    }, true)
                }
                R.id.cbFavorite -> {
                    if (UserLoginManager.isLogin()) {
                        val cbFavorite = findViewById<TextView>(R.id.cbFavorite)
                        // The selected state is flipped on the view first, and the new value is
                        // what gets passed to setFav. A user who is not logged in only sees a
                        // toast asking them to log in.
                        cbFavorite.isSelected = !cbFavorite.isSelected
                        mvpPresenter.setFav(cbFavorite.isSelected)
                    } else {
                        ToastUtils.showShort("请登录后重试")
                    }
                }
            }
        }
    }
}
