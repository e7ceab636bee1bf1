/*
 * Binds each Category to the item_avatar_category row: Picasso loads its image URL into the image
 * view and its name fills the text view.
 */
package com.norvavan.avatar.ui.adapter

import android.graphics.Bitmap
import android.widget.ImageView
import com.norvavan.avatar.R
import com.norvavan.avatar.bean.Category
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.squareup.picasso.Picasso

class CategoryAdapter(data: List<Category>?) :
    BaseQuickAdapter<Category, BaseViewHolder>(R.layout.item_avatar_category, data) {

    override fun convert(helper: BaseViewHolder, item: Category) {
        // A blank or whitespace-only URL skips the load; RGB_565 drops alpha to halve memory per
        // pixel.
        if (item.img.trim().isNotEmpty()){
            Picasso.get()
                .load(item.img)
                .config(Bitmap.Config.RGB_565)
                .priority(Picasso.Priority.HIGH)
                .noFade()
                .into(helper.getView<ImageView>(R.id.image))
        }
        helper.setText(R.id.text, item.name)
    }

}
