/*
 * Shows DIY styles whose icon source follows diyType: crop styles are layered over the shared
 * originBmp, templates load a resource, chartlets load item.src, and row 0 always shows a fixed
 * icon. The selection highlight, optional description and VIP badge are redrawn on each bind, and
 * a bind may also log an analytics event through reportClick.
 */
package com.norvavan.avatar.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.norvavan.avatar.R
import com.norvavan.avatar.ext.MeasureUtil
import com.norvavan.avatar.ui.diy.DiyStyle
import com.norvavan.avatar.user.UserLoginManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.umeng.analytics.MobclickAgent

class DiyStyleAdapter(context: Context, data: MutableList<DiyStyle>?) :
    BaseAdapter<DiyStyle>(context, data) {

    /**
     * Picks the icon source in convert and the event name in reportClick; null loads icons like
     * TEMPLATE and sends no event.
     */
    var diyType: DiyType?=null

    override fun getItemViewLayoutId(viewType: Int): Int {
        return R.layout.item_diy_style
    }

    override fun convert(holder: BaseViewHolder, item: DiyStyle, position: Int) {
        val view = holder.getView<ImageView>(R.id.icon)
        if (position == 0) {
            holder.getView<ImageView>(R.id.icon).setImageResource(R.drawable.none_normal)
        } else {
            when (diyType) {
                DiyType.CUT -> {
                    originBmp?.apply {
                        val options = RequestOptions()
                        // Glide scales the style to a 55dp square, converted to pixels for this
                        // screen.
                        options.override(MeasureUtil.dp2px(mContext, 55f), MeasureUtil.dp2px(mContext, 55f))
                        Glide.with(mContext)
                            .load(item.resId)
                            .apply(options).into(object : SimpleTarget<Drawable>() {
                                override fun onResourceReady(
                                    resource: Drawable,
                                    transition: Transition<in Drawable>?
                                ) {
                                    // The original bitmap is the bottom layer and the loaded style
                                    // is drawn over it.
                                    view.setImageDrawable(LayerDrawable(arrayOf(BitmapDrawable(this@apply), resource)))
                                }
                            })
                    }
                }
                DiyType.TEMPLATE, null -> Glide.with(mContext).load(item.resId).into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        holder.getView<ImageView>(R.id.icon).setImageDrawable(resource)
                    }
                })
                DiyType.CHARTLET -> Glide.with(mContext).load(item.src).into(view)
            }
        }
        // With descriptions shown the highlight sits on the icon alone, otherwise on the whole
        // row; colour 0 clears it.
        if (item.select) {
            holder.setBackgroundResource(if (showDesc) R.id.icon else R.id.llRoot, R.drawable.diy_style_active)
        } else {
            holder.setBackgroundColor(if (showDesc) R.id.icon else R.id.llRoot, 0)
        }
        if (showDesc) {
            holder.setVisible(R.id.style_desc_tv, true)
            holder.setText(R.id.style_desc_tv, item.desc)
            holder.setTextColor(R.id.style_desc_tv, ContextCompat.getColor(mContext, if (item.select) R.color.colorAccent else R.color.black))
        } else {
            holder.setVisible(R.id.style_desc_tv, false)
        }
        reportClick(position)

        // The badge shows for VIP-only styles (vip == 1) unless a logged-in VIP user is present.
        holder.setVisible(R.id.vip_iv, item.vip == 1 && !(UserLoginManager.isLogin() && UserLoginManager.getUser().isVip))
    }

    /**
     * 记录特定位置点击事件
     */
    fun reportClick(p: Int) {
        // Row 0 is never reported; for crop, position p maps to clickCutEvents[p - 1], so p = 1
        // sends the first label and any p above 5 sends nothing. Templates send the position as
        // text, and other types send nothing.
        if (p == 0) return
        when (diyType) {
            DiyType.CUT -> {
                if (p - 1 < clickCutEvents.size) {
                    MobclickAgent.onEvent(mContext, "click_crop", clickCutEvents[p - 1])
                }
            }
            DiyType.TEMPLATE -> {
                MobclickAgent.onEvent(mContext, "click_template", "$p")
            }
            else -> {

            }
        }
    }

    enum class DiyType {
        CUT, TEMPLATE, CHARTLET
    }

    companion object {
        /**
         * Shared by every instance; crop rows load nothing while it is null.
         */
        var originBmp: Bitmap?=null
        //裁剪样式的点击统计标签
        val clickCutEvents = arrayOf(
            "heart", "circle", "jiufenge", "bafenge", "sifenge"
        )
    }

    var showDesc = false
}
