/*
 * Binds Avatar items into a grid where each row is either a square image cell or an ad container,
 * picked by the item's ad flag through a multi-type delegate. Before each holder is created,
 * onCreateViewHolder records a cell size of one third of the screen width, and convert later uses
 * that size to shrink thumbnails unless useOriginal is set. Ad rows pass their FrameLayout, along
 * with the activity given at construction, to the ad kit's native wrapper.
 */
package com.norvavan.avatar.ui.adapter

import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.norvavan.avatar.R
import com.norvavan.avatar.ext.ifNotNull
import com.norvavan.avatar.greendao.Avatar
import com.ark.adkit.polymers.polymer.ADTool
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.cherish.basekit.utils.DisplayUtils
import com.cherish.basekit.utils.ScreenUtils
import com.squareup.picasso.Picasso

class SimpleImageAdapter(activity: FragmentActivity, data: List<Avatar>?) :
    BaseQuickAdapter<Avatar, BaseViewHolder>(data) {
    init {
        multiTypeDelegate = object : MultiTypeDelegate<Avatar>() {
            override fun getItemType(t: Avatar?): Int {
                // Null items and non-ad items both get 234, and only a flagged item gets 333.
                // These two numbers must match the registrations below and the branches in
                // convert.
                return if (t != null && t.flagIsAd) 333 else 234
            }
        }
        multiTypeDelegate.registerItemType(234, R.layout.sdk_item_square_layout)
        multiTypeDelegate.registerItemType(333, R.layout.item_ad_container)
    }

    /**
     * Filled in on the first convert call, where 0 means it has not been computed yet.
     */
    private var dp40: Int = 0
    private var width: Int = 0
    private var height: Int = 0

    /**
     * When true, thumbnails load in ARGB_8888 at their own size with high priority. When false,
     * they load in RGB_565, resized, center-cropped and at low priority. A change only affects
     * rows bound after it.
     */
    var useOriginal = false
    private var mActivity: FragmentActivity = activity

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Both sides come from the screen width, so cells are square. For example, a 1080 px
        // screen gives 360x360. This must run before convert, which reads these values.
        width = ScreenUtils.getScreenWidth(parent.context) / 3
        height = ScreenUtils.getScreenWidth(parent.context) / 3
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun convert(helper: BaseViewHolder, item: Avatar?) {
        if (dp40 == 0)
            dp40 = DisplayUtils.dp2px(mContext, 40f)

        ifNotNull(helper, item) { bvh, data ->
            when (bvh.itemViewType) {
                234 -> {
                    if (useOriginal) {
                        val icon = bvh.getView<ImageView>(R.id.imageView)
                        // A blank or whitespace-only thumb skips the load, so the ImageView keeps
                        // whatever an earlier binding put there.
                        if (data.thumb.trim().isNotEmpty()) {
                            Picasso.get().load(data.thumb)
                                .config(Bitmap.Config.ARGB_8888)
                                .noFade()
                                .priority(Picasso.Priority.HIGH)
                                .into(icon)
                        }
                    } else {
                        val icon = bvh.getView<ImageView>(R.id.imageView)
                        if (data.thumb.trim().isNotEmpty())
                            Picasso.get().load(data.thumb)
                                .config(Bitmap.Config.RGB_565)
                                .resize(this@SimpleImageAdapter.width, this@SimpleImageAdapter.height)
                                .centerCrop()
                                .noFade()
                                .priority(Picasso.Priority.LOW)
                                .into(icon)
                    }
                }
                333 -> {
                    // The activity passed to the constructor goes to the ad loader together with
                    // this row's container.
                    var frameLayout = bvh.getView<FrameLayout>(R.id.rootView)
                    ADTool.getADTool().manager.getNativeWrapper().loadNativeView(mActivity, frameLayout)
                }
            }

        }
    }
}
