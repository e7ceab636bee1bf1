/*
 * Horizontal strip of six fixed crop shapes with captions, with the original image selected first.
 * A DiyStyleAdapter in CUT mode draws them, and the single-selection click handling comes from
 * BaseDiyRecyclerView.
 */
package com.norvavan.avatar.ui.diy

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import com.norvavan.avatar.R
import com.norvavan.avatar.ui.adapter.DiyStyleAdapter

class DiyCutRecyclerView : BaseDiyRecyclerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun init() {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        styles.apply {
            addAll(mutableListOf(
                    DiyStyle(0, true, "原图"),
                    DiyStyle(R.drawable.heart, false, "爱心"),
                    DiyStyle(R.drawable.circle, false, "圆图"),
                    DiyStyle(R.drawable.divider_9, false, "九分图"),
                    DiyStyle(R.drawable.divider_8, false, "八分图"),
                    DiyStyle(R.drawable.divider_4, false, "四分图")
            ))
        }

        mAdapter = DiyStyleAdapter(context, styles).apply {
            showDesc = true
            diyType = DiyStyleAdapter.DiyType.CUT
        }
        initAdapter()
    }
}
