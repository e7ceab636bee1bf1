package com.norvavan.avatar.ui.adapter

import android.graphics.Bitmap
import android.widget.ImageView
import com.norvavan.avatar.R
import com.norvavan.avatar.bean.WallpaperCategory
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.squareup.picasso.Picasso

/**
 * Every row uses the single item_wallpaper_category layout.
 */
class WallpaperCategoryAdapter(data: List<WallpaperCategory>?) :
    BaseQuickAdapter<WallpaperCategory, BaseViewHolder>(R.layout.item_wallpaper_category, data) {
    override fun convert(helper: BaseViewHolder, item: WallpaperCategory) {
        // A blank cover loads nothing: a null path cancels the row's earlier load and clears its
        // image. The name below is still set.
        if (item.cover.trim().isNotEmpty())
            Picasso.get().load(item.cover)
                .config(Bitmap.Config.RGB_565)
                .priority(Picasso.Priority.HIGH)
                .noFade()
                .into(helper.getView<ImageView>(R.id.image))
        else
            Picasso.get().load(null as String?).into(helper.getView<ImageView>(R.id.image))
        helper.setText(R.id.text, item.name)
    }
}
