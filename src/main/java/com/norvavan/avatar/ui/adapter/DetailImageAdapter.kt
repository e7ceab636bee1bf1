/*
 * Binds each WallPaperEntity to the item_image_detail row by having Picasso load its image URL
 * into imageView, skipping entries whose URL is blank after trimming.
 */
package com.norvavan.avatar.ui.adapter

import android.graphics.Bitmap
import android.widget.ImageView
import com.norvavan.avatar.R
import com.norvavan.avatar.greendao.WallPaperEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.squareup.picasso.Picasso

class DetailImageAdapter(data: List<WallPaperEntity>?) :
    BaseQuickAdapter<WallPaperEntity, BaseViewHolder>(R.layout.item_image_detail, data) {

    override fun convert(helper: BaseViewHolder, item: WallPaperEntity) {
        if (item.img.trim().isNotEmpty()){
            Picasso.get()
                .load(item.img)
                .config(Bitmap.Config.ARGB_8888)
                .priority(Picasso.Priority.HIGH)
                .noFade()
                .into(helper.getView<ImageView>(R.id.imageView))
        }
    }
}
