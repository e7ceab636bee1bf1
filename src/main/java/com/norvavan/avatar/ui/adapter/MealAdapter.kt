/*
 * Lists price plans, each with a struck-through original price, and shows a savings line on the
 * first plan only. selectPos marks one row as selected by toggling the selected state on the row
 * and its text views.
 */
package com.norvavan.avatar.ui.adapter

import android.graphics.Paint
import android.text.SpannableString
import android.view.View
import android.widget.TextView
import com.norvavan.avatar.R
import com.norvavan.avatar.bean.PriceBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MealAdapter(layoutResId: Int, data: List<PriceBean>?) :
    BaseQuickAdapter<PriceBean, BaseViewHolder>(layoutResId, data) {

    /**
     * Every assignment rebinds all rows, so the old and new selection both redraw.
     */
    var selectPos = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: PriceBean) {
        val originPrice = helper.getView<TextView>(R.id.origin_price)
        val mealSave = helper.getView<TextView>(R.id.meal_save)
        val priceTv = helper.getView<TextView>(R.id.price_tv)
        val mealName = helper.getView<TextView>(R.id.meal_name)
        priceTv.text = SpannableString(item.price + "元")
        originPrice.paint.flags = originPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        originPrice.text = item.originPrice + "元"
        mealName.text = item.type
        // Other rows use INVISIBLE, which keeps the savings line's space.
        if (helper.adapterPosition == 0) {
            mealSave.visibility = View.VISIBLE
            // Both prices must parse as floats, and the difference is truncated: originPrice
            // "68.5" and price "48" give 20.5, which shows as 20.
            mealSave.text = "下单立省${(item.originPrice.toFloat() - item.price.toFloat()).toInt()}元"
        }else {
            mealSave.visibility = View.INVISIBLE
        }

        // Selection is matched by adapter position, not by item.
        if (selectPos == helper.adapterPosition) {
            helper.getView<View>(R.id.item_meal_root).isSelected = true
            mealName.isSelected = true
            priceTv.isSelected = true
            originPrice.isSelected = true
        } else {
            helper.getView<View>(R.id.item_meal_root).isSelected = false
            mealName.isSelected = false
            priceTv.isSelected = false
            originPrice.isSelected = false
        }
    }
}
