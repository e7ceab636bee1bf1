/*
 * Shows a fixed, horizontally scrolling row of twenty style drawables and keeps exactly one of
 * them marked selected. Each constructor runs init. init builds the list, wraps it in a
 * DiyStyleAdapter and installs an inner click handler. That handler updates the selection flags on
 * the shared list, refreshes the adapter and then forwards the tap to the listener from
 * setItemClickListener, so that listener must be set before the first tap.
 */
package com.norvavan.avatar.ui.diy

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvavan.avatar.R
import com.norvavan.avatar.ui.adapter.BaseAdapter
import com.norvavan.avatar.ui.adapter.DiyStyleAdapter

class DiyStyleRecycleView : RecyclerView {

  /**
   * Kept as a field so the click handler refreshes the same adapter that is attached to this view.
   */
  private var styleAdapter: DiyStyleAdapter? = null
  private var listener: BaseAdapter.OnItemClickListener<DiyStyle>? = null

  constructor(context: Context) : super(context) {
    init()
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    init()
  }

  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
    init()
  }

  fun init() {
    val layoutManager = LinearLayoutManager(context)
    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
    this.layoutManager = layoutManager
    val styles = ArrayList<DiyStyle>()
    // Only the first style starts selected, so one item is highlighted before any tap.
    styles.add(DiyStyle(R.drawable.style1, true))
    styles.add(DiyStyle(R.drawable.style2, false))
    styles.add(DiyStyle(R.drawable.style3, false))
    styles.add(DiyStyle(R.drawable.style4, false))
    styles.add(DiyStyle(R.drawable.style5, false))
    styles.add(DiyStyle(R.drawable.style6, false))
    styles.add(DiyStyle(R.drawable.style7, false))
    styles.add(DiyStyle(R.drawable.style8, false))
    styles.add(DiyStyle(R.drawable.style9, false))
    styles.add(DiyStyle(R.drawable.style10, false))
    styles.add(DiyStyle(R.drawable.style11, false))
    styles.add(DiyStyle(R.drawable.style12, false))
    styles.add(DiyStyle(R.drawable.style13, false))
    styles.add(DiyStyle(R.drawable.style14, false))
    styles.add(DiyStyle(R.drawable.style15, false))
    styles.add(DiyStyle(R.drawable.style16, false))
    styles.add(DiyStyle(R.drawable.style17, false))
    styles.add(DiyStyle(R.drawable.style18, false))
    styles.add(DiyStyle(R.drawable.style19, false))
    styles.add(DiyStyle(R.drawable.style20, false))
    styleAdapter = DiyStyleAdapter(context, styles)
    adapter = styleAdapter
    styleAdapter!!.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<DiyStyle> {
      override fun onItemClick(view: View, data: DiyStyle, position: Int) {
        // Clearing every flag before setting the tapped one keeps a single selection. For example,
        // tapping position 3 after position 0 leaves only index 3 true.
        for (style in styles) {
          style.select = false
        }
        styles[position].select = true
        // A full refresh is used because two rows change on each tap: the old selection and the
        // new one.
        styleAdapter!!.notifyDataSetChanged()
        listener!!.onItemClick(view, data, position)
      }
    })
  }

  fun setItemClickListener(listener: BaseAdapter.OnItemClickListener<DiyStyle>) {
    this.listener = listener
  }
}
