/*
 * Shows a list of avatars, taken from the intent, as horizontal pages that snap one at a time, and
 * starts at the given position. Each time paging settles, the favourite toggle and the uploader's
 * name, date and picture are refreshed for the page on screen. selectAvatar reads the same visible
 * position, so presenter actions such as download, set-as-QQ, share and favourite work on that
 * page. Share and some downloads first show a reward video, and the presenter's download callbacks
 * drive the progress bar. Banner and full-screen video ads load only for non-VIP users, and the
 * banner's metadata is released in onDestroy.
 */
package com.norvavan.avatar.ui.avatar

import am.widget.shapeimageview.ShapeImageView
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.norvavan.avatar.R
import com.norvavan.avatar.bean.User
import com.norvavan.avatar.ext.ShowVideoAdsUtils
import com.norvavan.avatar.greendao.Avatar
import com.norvavan.avatar.ui.AbsMvpAppCompatActivity
import com.norvavan.avatar.ui.adapter.SimpleImageAdapter
import com.norvavan.avatar.user.UserLoginManager
import com.ark.adkit.basics.data.ADMetaData
import com.ark.adkit.polymers.polymer.ADTool
import com.ark.commons.ArkTool
import com.bumptech.glide.Glide
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.utils.ToastUtils
import com.cherish.sdk.social.SocialHelper
import java.text.SimpleDateFormat
import java.util.Date

@CreatePresenter(PresenterDetails::class)
class AvatarDetailsActivity : AbsMvpAppCompatActivity<ViewDetails, PresenterDetails>(), ViewDetails,
    View.OnClickListener {

    private lateinit var mAdapter: SimpleImageAdapter
    private lateinit var mLayoutManager: LinearLayoutManager

    private var mAdMetaData: ADMetaData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details_avatar)
        // The presenter gets this activity before enableSetAvatar and isFav are called on it
        // below.
        mvpPresenter.init(this)
        loadBanner()
        // If "avatar_list" is missing, list is null. The pager then stays empty, but the buttons
        // below are still wired.
        val list = intent.getSerializableExtra("avatar_list") as ArrayList<Avatar>?
        val index: Int = intent.getIntExtra("avatar_pos", 0)
        val hideFav: Boolean = intent.getBooleanExtra("hide_fav", false)

        if (hideFav) {
            findViewById<ImageView>(R.id.cbFavorite).visibility = View.INVISIBLE
        }
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // INVISIBLE hides the QQ button but keeps its space in the layout.
        if (!mvpPresenter.enableSetAvatar()) {
            findViewById<Button>(R.id.btnSetQQ).visibility = View.INVISIBLE
        } else {
            findViewById<Button>(R.id.btnSetQQ).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.btnDownload).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnShare).setOnClickListener(this)
        findViewById<ImageView>(R.id.cbFavorite).setOnClickListener(this)
        findViewById<Button>(R.id.btnSetQQ).setOnClickListener(this)
        findViewById<Button>(R.id.btnSetWX).setOnClickListener(this)

        if (list != null) {
            mAdapter = SimpleImageAdapter(this, list).apply {
                useOriginal = true
            }
            findViewById<RecyclerView>(R.id.rvDetails).apply {
                layoutManager = mLayoutManager
                adapter = mAdapter
                setOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // The update runs only when scrolling stops. With the PagerSnapHelper this
                        // is once a page has snapped, so the first visible item is the page on
                        // screen.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            val position = mLayoutManager.findFirstVisibleItemPosition()
                            this@AvatarDetailsActivity.findViewById<ImageView>(R.id.cbFavorite).isSelected =
                                mvpPresenter.isFav(mAdapter.getItem(position)?.idStr)
                            updateUserInfo(mAdapter.getItem(position))
                        }
                    }
                })
                // This jump fires no settled scroll event, so the favourite state and user info
                // for index are set directly below.
                scrollToPosition(index)
            }
            // This needs index to fall inside list. An empty list or an index out of range throws
            // here, before the isNotEmpty check.
            findViewById<ImageView>(R.id.cbFavorite).isSelected =
                mvpPresenter.isFav(list[index].idStr)
            PagerSnapHelper().attachToRecyclerView(findViewById<RecyclerView>(R.id.rvDetails))

            if (list.isNotEmpty()) {
                updateUserInfo(list[index])
            }
        }
        if (UserLoginManager.isLogin()) {
            mvpPresenter.loadCollectedProfileAvatars()
        }
        if (!UserLoginManager.isVip()) {
            ADTool.getADTool().manager.getVideoWrapper().loadFull(this, null)
        }
    }

    /**
     * Views update only when both the avatar and its user are non-null. Otherwise they keep the
     * values of the previous page.
     */
    private fun updateUserInfo(item: Avatar?) {
        item?.let {
            val user: User? = it.user
            user?.let {
                findViewById<TextView>(R.id.tv_name).text = user.name.toString()
                findViewById<TextView>(R.id.tv_create_time).text = stampToDate(item.time)
                // The check comes before Glide, because Glide.with throws for an activity that is
                // already destroyed.
                if (isFinishing || isDestroyed) return
                Glide.with(this).load(it.avatar)
                    .into(findViewById<ShapeImageView>(R.id.iv_avatar))
            }
        }
    }

    /**
     * time is in seconds and becomes milliseconds, so 86400 gives 86,400,000 ms. The result is
     * formatted in the device's default time zone.
     */
    fun stampToDate(time: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val date = Date(time * 1000)
        return sdf.format(date)
    }

    /**
     * Uses the same position as the scroll listener, so the presenter acts on the page currently
     * shown.
     */
    override val selectAvatar: Avatar? get() {
        val position = mLayoutManager.findFirstVisibleItemPosition()
        return mAdapter.getItem(position)
    }

    override val activity: FragmentActivity get() = this

    override fun onAvatarListSyncFailed() {

    }

    override fun onProfileAvatarListResult(result: List<Avatar>) {

    }

    private fun loadBanner() {
        // Logged-in VIP users get no banner. The callback keeps the ad metadata so onDestroy can
        // release it.
        if (UserLoginManager.isLogin() && UserLoginManager.getUser().isVip) {
            return
        }
        ADTool.getADTool().manager.getNativeWrapper().loadBannerWithController(
            this,
            findViewById(R.id.avatar_detail_native_ad)
        ) { data: ADMetaData? -> mAdMetaData = data }
    }

    override fun onClick(v: View?) {
        v?.let {
            when (v.id) {
                R.id.btnSetWX -> {
                    mvpPresenter.downloadAvatar()
                }
                R.id.btnSetQQ -> {
                    mvpPresenter.setToQQAvatar()
                }
                R.id.btnShare -> {
                    // Sharing goes ahead whether the video is watched or closed.
                    ShowVideoAdsUtils.showRewardVideo(this, object : ShowVideoAdsUtils.AdDialogListener {
                        override fun onShowVideo() {
                            mvpPresenter.shareSystem()
                        }

                        override fun onClose() {
                            mvpPresenter.shareSystem()
                        }
                    }, true)
                }
                R.id.btnDownload -> {
                    val selectAvatar = this.selectAvatar
                    selectAvatar?.let {
                        // If checkExist is true, the download starts at once. Otherwise a rate
                        // dialog and a reward video come first, and both video callbacks start the
                        // same download.
                        if (mvpPresenter.checkExist(it)) {
                            mvpPresenter.downloadAvatar()
                        } else {
                            ArkTool.getRateManager().showRateDialog(this)
                            ShowVideoAdsUtils.showRewardVideo(this, object : ShowVideoAdsUtils.AdDialogListener {
                                override fun onShowVideo() {
                                    mvpPresenter.downloadAvatar()
                                }

                                override fun onClose() {
                                    mvpPresenter.downloadAvatar()
                                }
                            }, false)
                        }
                    }
                }
                R.id.btnBack -> {
                    finish()
                }
                R.id.cbFavorite -> {
                    if (UserLoginManager.isLogin()) {
                        findViewById<ImageView>(R.id.cbFavorite).apply {
                            // The toggle flips before the presenter is told, so setFav gets the
                            // new state.
                            isSelected = !isSelected
                        }
                        mvpPresenter.setFav(findViewById<ImageView>(R.id.cbFavorite).isSelected)
                    } else {
                        // Logged-out users get a toast and the toggle is left unchanged.
                        ToastUtils.showShort("请登录后重试")
                    }
                }
                else -> {}
            }
        }
    }

    override fun onPendingDownload() {
        // Resets the bar to zero and shows it before onProgress updates arrive.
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
        // The percentage uses integer math, so 512 of 2048 bytes gives 25. A totalBytes of 0
        // throws, and soFarBytes above 21,474,836 overflows Int when multiplied by 100.
        findViewById<ProgressBar>(R.id.loading_progress).progress = soFarBytes * 100 / totalBytes
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to SocialHelper so its flows can finish.
        SocialHelper.getInstance().onActivityResult(requestCode, resultCode, data)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the banner ad kept by loadBanner's callback, if one was loaded.
        mAdMetaData?.onDestroy()
    }

}
