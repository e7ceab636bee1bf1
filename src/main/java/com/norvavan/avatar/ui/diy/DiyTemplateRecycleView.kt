/*
 * Fills the inherited style list of BaseDiyRecyclerView with twenty-one template entries and shows
 * them in a five-column grid. It then builds a DiyStyleAdapter in template mode and hands it to
 * the base through mAdapter. The list is complete and mAdapter is assigned before initAdapter is
 * called.
 */
package com.norvavan.avatar.ui.diy

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.GridLayoutManager

import com.norvavan.avatar.R
import com.norvavan.avatar.ui.adapter.DiyStyleAdapter

class DiyTemplateRecycleView : BaseDiyRecyclerView {

  constructor(context: Context) : super(context) {}
  constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {}

  override fun init() {
    // With five columns, twenty-one entries fill four full rows plus a fifth row holding one
    // entry.
    layoutManager = GridLayoutManager(context, 5)
    // Only this leading entry starts selected, and it carries 0 where the others carry a drawable
    // resource.
    styles.add(DiyStyle(0, true))
    styles.add(DiyStyle(R.drawable.style1, false))
    styles.add(DiyStyle(R.drawable.style2, false))
    styles.add(DiyStyle(R.drawable.style3, false))
    styles.add(DiyStyle(R.drawable.style4, false))
    styles.add(DiyStyle(R.drawable.style5, false))
    styles.add(DiyStyle(R.drawable.style6, false))
    styles.add(DiyStyle(R.drawable.style7, false))
    styles.add(DiyStyle(R.drawable.style8, false))
    styles.add(DiyStyle(R.drawable.style9, false))
    styles.add(DiyStyle(R.drawable.style10, false))
    styles.add(DiyStyle(R.drawable.style20, false))
    styles.add(DiyStyle(R.drawable.style17, false))
    // The last eight entries are created with type 1, while the earlier ones keep DiyStyle's
    // default type.
    styles.add(DiyStyle(R.drawable.style11, false, type = 1))
    styles.add(DiyStyle(R.drawable.style12, false, type = 1))
    styles.add(DiyStyle(R.drawable.style13, false, type = 1))
    styles.add(DiyStyle(R.drawable.style14, false, type = 1))
    styles.add(DiyStyle(R.drawable.style15, false, type = 1))
    styles.add(DiyStyle(R.drawable.style16, false, type = 1))
    styles.add(DiyStyle(R.drawable.style18, false, type = 1))
    styles.add(DiyStyle(R.drawable.style19, false, type = 1))
    val adapter = DiyStyleAdapter(context, styles)
    // The type is set before the adapter reaches the base class, so it is already in place when
    // initAdapter runs.
    adapter.diyType = DiyStyleAdapter.DiyType.TEMPLATE
    mAdapter = adapter
    initAdapter()
  }
}
