/*
 * Shows the avatars passed in the intent as a horizontal, snapping pager of full-size images,
 * starting at a given index, and sends button taps to the presenter. The favorite toggle follows
 * whichever item the layout manager reports as first visible, both at start and whenever scrolling
 * settles. selectAvatar reads that same position, so the toggle and the view contract agree on the
 * current item.
 */
package com.norvavan.avatar.ui.avatardetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.norvavan.avatar.R
import com.norvavan.avatar.greendao.Avatar
import com.norvavan.avatar.ui.adapter.SimpleImageAdapter
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpAppCompatActivity
import com.cherish.sdk.social.SocialHelper
import com.umeng.analytics.MobclickAgent

@CreatePresenter(AvatarDetailPresenter::class)
class AvatarDetailsActivity : MvpAppCompatActivity<IAvatarDetail, AvatarDetailPresenter>(), IAvatarDetail,
        View.OnClickListener {
    /**
     * Assigned in onCreate only when the intent carries a list, and read by the scroll listener
     * and selectAvatar.
     */
    lateinit var mAdapter: SimpleImageAdapter
    lateinit var mLayoutManager: LinearLayoutManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)
        // When the list extra is absent, all pager setup below is skipped and only the buttons
        // respond. A missing position defaults to 0, and a list of 10 with avatar_pos 3 opens on
        // the fourth image.
        val list = intent.getSerializableExtra("avatar_list") as ArrayList<Avatar>?
        val pos = intent.getIntExtra("avatar_pos", 0)
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<ImageView>(R.id.btnDownload).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnShare).setOnClickListener(this)
        findViewById<ImageView>(R.id.cbFavorite).setOnClickListener(this)
        findViewById<Button>(R.id.btnSetQQ).setOnClickListener(this)
        findViewById<Button>(R.id.btnSetWX).setOnClickListener(this)
        if (list != null) {
            // useOriginal is set before the adapter is attached, so the first bind already sees
            // it.
            mAdapter = SimpleImageAdapter(this@AvatarDetailsActivity, list).apply { useOriginal = true }
            findViewById<RecyclerView>(R.id.rvDetails).apply {
                layoutManager = mLayoutManager
                adapter = mAdapter
                setOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Refresh the favorite state once the pager settles on an item
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            val firstPosition = mLayoutManager.findFirstVisibleItemPosition()
                            this@AvatarDetailsActivity.findViewById<ImageView>(R.id.cbFavorite).isSelected =
                                    mvpPresenter.isFav(mAdapter.getItem(firstPosition)?.idStr)

                        }
                    }
                })
                // A jump rather than a settling scroll, so the idle callback above is not relied
                // on for the starting item, and its toggle state is set directly next.
                scrollToPosition(pos)
            }
            // Indexes list directly, so pos must be a valid index into it: with pos 3 the toggle
            // reflects list[3].idStr.
            findViewById<ImageView>(R.id.cbFavorite).isSelected = mvpPresenter.isFav(list[pos].idStr)
            // Makes each fling stop on one item, which lets the first visible position stand for
            // the image being shown.
            PagerSnapHelper().apply { attachToRecyclerView(findViewById(R.id.rvDetails)) }

        }
    }

    /**
     * Paired with MobclickAgent.onPause for Umeng page analytics, so each resume has its matching
     * pause.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }


    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)

    }


    /**
     * Recomputed on every read from the layout manager, so it follows the pager and matches the
     * item the toggle describes.
     */
    override val selectAvatar: Avatar?
        get() {
            val firstPosition = mLayoutManager.findFirstVisibleItemPosition()
            return mAdapter.getItem(firstPosition)

        }

    override val activity: Activity?
        get() = this

    override fun onClick(v: View?) {
        when (v?.id) {
            // Download and the WeChat button make the same presenter call.
            R.id.btnDownload, R.id.btnSetWX -> mvpPresenter.downloadAvatar()
            R.id.btnShare -> {
                mvpPresenter.shareSystem()
            }
            R.id.btnBack -> {
                finish()
            }
            R.id.cbFavorite -> {
                // The toggle flips its own state before calling setFav, so the presenter receives
                // the state now shown. For example, an unselected toggle becomes selected and
                // passes true.
                findViewById<ImageView>(R.id.cbFavorite).isSelected = !findViewById<ImageView>(R.id.cbFavorite).isSelected
                mvpPresenter.setFav(findViewById<ImageView>(R.id.cbFavorite).isSelected)
            }
            R.id.btnSetQQ -> {
                mvpPresenter.setToQQAvatar()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the default handling, every result is passed on to the SocialHelper singleton.
        SocialHelper.getInstance().onActivityResult(requestCode,resultCode,data)
    }
}
