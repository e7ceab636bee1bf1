/*
 * Shows the avatars passed in the launching intent as horizontal, one-per-page swipeable images,
 * starting at a chosen index, and forwards the action buttons to DetailPresenter. The avatar on
 * screen is the layout manager's first visible position, and the presenter reads it through
 * selectAvatar. The favorite checkbox is set from the presenter's isFav when the screen opens and
 * each time scrolling settles. A click flips it locally and then pushes the new state to setFav.
 */
package com.norvavan.avatar.ui.detail

import android.app.Activity
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.norvavan.avatar.R
import com.norvavan.avatar.greendao.Avatar
import com.norvavan.avatar.ui.adapter.SimpleImageAdapter
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpAppCompatActivity
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_details.*

@CreatePresenter(DetailPresenter::class)
class DetailsActivity : MvpAppCompatActivity<IDetail, DetailPresenter>(), IDetail, View.OnClickListener {

    private lateinit var mAdapter: SimpleImageAdapter

    private lateinit var mLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)

        // The list arrives as a Serializable extra under "avatar_list". If it is missing, the cast
        // gives null and the whole list setup below is skipped. "avatar_pos" falls back to 0.
        val avatarList = intent.getSerializableExtra("avatar_list") as ArrayList<Avatar>?
        val pos = intent.getIntExtra("avatar_pos", 0)

        // Horizontal and not reversed, so item 0 is the leftmost page.
        mLayoutManager = LinearLayoutManager(this, OrientationHelper.HORIZONTAL, false)

        btnDownload.setOnClickListener(this)
        btnSetQQ.setOnClickListener(this)
        btnBack.setOnClickListener(this)
        btnSetWX.setOnClickListener(this)
        btnShare.setOnClickListener(this)
        cbFavorite.setOnClickListener(this)

        // Inside apply, `this` is the avatar list, which is why the adapter's context is written
        // as this@DetailsActivity.
        avatarList?.apply {


            mAdapter = SimpleImageAdapter(this@DetailsActivity, this)
            mAdapter.useOriginal = true
            rvDetails.layoutManager = mLayoutManager
            rvDetails.adapter = mAdapter

            rvDetails.setOnScrollListener(object :RecyclerView.OnScrollListener(){
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The position is read only when scrolling is idle, so a swipe in progress
                    // does not change the checkbox. Only the settled page does.
                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        // This local pos shadows the start index from the intent.
                        val pos = mLayoutManager.findFirstVisibleItemPosition()
                        // getItem may give null, and then the safe call passes a null id to isFav.
                        cbFavorite.isSelected = mvpPresenter.isFav(mAdapter.getItem(pos)?.idStr)
                    }
                }
            })

            rvDetails.scrollToPosition(pos)
            // scrollToPosition only requests a layout, so the first favorite state is read from
            // the list at pos, not from the layout manager.
            cbFavorite.isSelected = mvpPresenter.isFav(this[pos].idStr)


            // The snap helper settles each fling on a single item, which makes the first visible
            // position match the page shown.
            PagerSnapHelper().attachToRecyclerView(rvDetails)


        }


    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override val selectAvatar: Avatar? get() {

        // During a swipe this is the leftmost, partly visible item. Once settled, it is the page
        // on screen.
        return mAdapter.getItem(mLayoutManager.findFirstVisibleItemPosition())

    }

    // Gives the presenter this activity through the IDetail interface.
    override val activity: Activity? get() {
        return this
    }

    override fun onClick(v: View?) {
        // v is nullable. A null view has a null id and matches no branch.
        when (v?.id) {

            R.id.btnBack -> {
                finish()
            }

            R.id.btnDownload -> {
                mvpPresenter.downloadAvatar()
            }

            R.id.btnSetQQ -> {
                mvpPresenter.setQQAvatar()
            }

            R.id.btnSetWX -> {
                mvpPresenter.setWXAvatar()
            }
            R.id.btnShare -> {
                mvpPresenter.shareSystem()
            }

            R.id.cbFavorite -> {
                // The state is flipped before the presenter is called, so setFav gets the new
                // value. For example, unselected becomes selected, then setFav(true) is called.
                cbFavorite.isSelected = !cbFavorite.isSelected
                mvpPresenter.setFav(cbFavorite.isSelected)
            }


        }
    }
}
