/*
 * Renders a mixed list of group headers, avatar thumbnails and ad containers with one adapter. The
 * delegate set in init maps each entity's itemType to a layout. onCreateViewHolder records the
 * cell size before each holder is created. convert then fills each row according to the holder's
 * view type: text for headers, a Picasso load for avatars, and an ad-kit load into a frame for ad
 * rows.
 */
package com.norvavan.avatar.ui.adapter

import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.norvavan.avatar.R
import com.norvavan.avatar.bean.Level0Item
import com.norvavan.avatar.bean.Level1Item
import com.ark.adkit.polymers.polymer.ADTool
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.cherish.basekit.utils.ScreenUtils
import com.squareup.picasso.Picasso

/**
 * Recommend groups: a date-headed [Level0Item] row (type 111) followed, once expanded, by its
 * [Level1Item] children: avatar cells (222, two per row) and native ad rows (333, and 261 for the
 * Kuaishou slot, which also goes through the ad kit here).
 */
class RcmdAdapter(activity: FragmentActivity, data: List<MultiItemEntity>?) :
    BaseQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    init {
        // A null entity is treated as an avatar cell (222).
        multiTypeDelegate = object : MultiTypeDelegate<MultiItemEntity>() {
            override fun getItemType(t: MultiItemEntity?): Int {
                return t?.itemType ?: 222
            }
        }
        // Types 333 and 261 share the same container layout; only their type number differs.
        multiTypeDelegate.registerItemType(111, R.layout.item_rcmd_title)
        multiTypeDelegate.registerItemType(222, R.layout.sdk_item_square_layout)
        multiTypeDelegate.registerItemType(333, R.layout.item_ad_container)
        multiTypeDelegate.registerItemType(261, R.layout.item_ad_container)
    }

    private val mActivity: FragmentActivity = activity
    /**
     * Half the screen width in pixels, for example 540 on a 1080-wide screen; reset on each holder
     * creation.
     */
    private var size: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Avatar cells take half the screen width and are square.
        size = ScreenUtils.getScreenWidth(parent.context) / 2
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when (helper.itemViewType) {
            111 -> {
                // An item of the wrong class leaves the row as it was bound before.
                val group = item as? Level0Item ?: return
                helper.setText(R.id.tv_title, group.title)
                helper.setText(R.id.tv_day, group.day)
                helper.setText(R.id.tv_month, group.month)
            }
            222 -> {
                val avatar = item as? Level1Item ?: return
                // A thumb that is empty or only whitespace starts no load.
                if (avatar.thumb.trim().isNotEmpty()) {
                    // RGB_565 takes 2 bytes per pixel instead of 4. The image is resized to size
                    // by size and centre-cropped to fill the square cell. Its low priority lets
                    // other requests go first.
                    Picasso.get().load(avatar.thumb)
                        .config(Bitmap.Config.RGB_565)
                        .resize(size, size)
                        .centerCrop()
                        .noFade()
                        .priority(Picasso.Priority.LOW)
                        .into(helper.getView<ImageView>(R.id.imageView))
                }
            }
            333, 261 -> {
                val frameLayout = helper.getView<FrameLayout>(R.id.rootView)
                // Runs on every bind, so a row scrolled back into view asks the ad kit to load
                // into its frame again.
                ADTool.getADTool().manager.getNativeWrapper().loadNativeView(mActivity, frameLayout)
            }
        }
    }
}
