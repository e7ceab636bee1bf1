/*
 * Binds wallpaper entities into a grid of image cells mixed with two kinds of ad container. Non-ad
 * entities get view type 234. Ad entities supply their own type field, and only the values 333 and
 * 444 have layouts registered here. onCreateViewHolder sets the cell size before convert uses it
 * to resize thumbnails. Ad rows hand their FrameLayout and the constructor's activity to the ad
 * kit: 333 through loadNativeView and 444 through loadNativeUpView.
 */
package com.norvavan.avatar.ui.adapter

import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.norvavan.avatar.R
import com.norvavan.avatar.greendao.WallPaperEntity
import com.ark.adkit.polymers.polymer.ADTool
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.cherish.basekit.utils.ScreenUtils
import com.squareup.picasso.Picasso

class WallpaperAdapter(activity: FragmentActivity, data: List<WallPaperEntity>?) :
    BaseQuickAdapter<WallPaperEntity, BaseViewHolder>(data) {
    init {
        multiTypeDelegate = object : MultiTypeDelegate<WallPaperEntity>() {
            override fun getItemType(t: WallPaperEntity?): Int {
                // An ad entity's type is used as it is, so it must be 333 or 444 to match a
                // registered layout.
                return if (t != null && t.isAdFlag) t.type else 234
            }
        }
        multiTypeDelegate.registerItemType(234, R.layout.sdk_item_layout_ratio_2_3)
        multiTypeDelegate.registerItemType(333, R.layout.item_ad_container)
        multiTypeDelegate.registerItemType(444, R.layout.item_up_ad_container)
    }

    private var mActivity: FragmentActivity = activity
    /**
     * Public, and overwritten each time a holder is created.
     */
    var height: Int = 0
    var width: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        width = ScreenUtils.getScreenWidth(parent.context) / 3
        // With a 1080 px wide screen, cells are 360 wide by 540 tall, a 2:3 ratio.
        height = ScreenUtils.getScreenWidth(parent.context) / 2

        val viewHolder = super.onCreateViewHolder(parent, viewType)

        return viewHolder
    }

    override fun convert(helper: BaseViewHolder, item: WallPaperEntity) {

        when (helper.itemViewType) {
            234 -> {
                    val icon = helper.getView<ImageView>(R.id.data_app_image)
                    // A blank thumb skips the load, and the ImageView keeps any earlier image.
                    if (item.thumb.trim().isNotEmpty()) {
                        // Picasso only allows centerCrop after resize, so the resize call here is
                        // required.
                        Picasso.get().load(item.thumb)
                            .config(Bitmap.Config.RGB_565)
                            .priority(Picasso.Priority.LOW)
                            .resize(width, height)
                            .noFade()
                            .centerCrop()
                            .into(icon)
                    }
            }
            333 -> {

                var frameLayout = helper.getView<FrameLayout>(R.id.rootView)
                val measuredWidth = helper.itemView.width

                var realHeight: Int? = null
                if (measuredWidth == 0)
                    realHeight = measuredWidth / (3.0 / 2.0).toInt()

                if (realHeight != null) {
                    val cellWidth = (ScreenUtils.getScreenWidth(mContext)) / 3
                }
                // Type 333 loads the standard native ad into the row's rootView container.
                ADTool.getADTool().manager.getNativeWrapper().loadNativeView(mActivity, frameLayout)
            }

            444 -> {
                var frameLayout = helper.getView<FrameLayout>(R.id.rootView)
                val measuredWidth = helper.itemView.width

                var realHeight: Int? = null
                if (measuredWidth == 0)
                    realHeight = measuredWidth / (3.0 / 2.0).toInt()

                if (realHeight != null) {
                    val cellWidth = (ScreenUtils.getScreenWidth(mContext)) / 3
                }
                // Type 444 uses the other loader, loadNativeUpView, with the item_up_ad_container
                // layout.
                ADTool.getADTool().manager.getNativeWrapper().loadNativeUpView(mActivity, frameLayout)
            }
        }
    }


}
