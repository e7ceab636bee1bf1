/*
 * Five-column sticker grid whose refreshData replaces the inherited styles list with a placeholder
 * entry followed by one category's items, using a DiyStyleAdapter in CHARTLET mode.
 */
package com.norvavan.avatar.ui.diy

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import com.norvavan.avatar.ui.adapter.DiyStyleAdapter

class DiyChartletRecyclerView : BaseDiyRecyclerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun init() {
        layoutManager = GridLayoutManager(context, 5)

        mAdapter = DiyStyleAdapter(context, styles).apply { diyType = DiyStyleAdapter.DiyType.CHARTLET }
        initAdapter()
    }

    fun refreshData(list: List<DiyStyle>) {
        styles.clear()
        val select = list.firstOrNull { it.select }
        // The placeholder (resource 0) is selected only when no incoming item is; e.g. if the
        // third item has select set, the placeholder gets false and that item stays highlighted.
        styles.add(DiyStyle(0, select == null))
        styles.addAll(list)
        adapter?.notifyDataSetChanged()
    }
}
