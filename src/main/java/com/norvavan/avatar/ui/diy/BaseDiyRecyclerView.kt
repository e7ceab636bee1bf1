/*
 * Abstract RecyclerView that keeps a single selection over its styles list. Each subclass sets a
 * layout manager and mAdapter in init() and then calls initAdapter(). Its click handler clears
 * every select flag, marks the tapped item, redraws the list and forwards the click to the
 * listener given to setItemClickListener.
 */
package com.norvavan.avatar.ui.diy

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.norvavan.avatar.ui.adapter.BaseAdapter
import com.norvavan.avatar.ui.adapter.DiyStyleAdapter

abstract class BaseDiyRecyclerView : RecyclerView {

    var mAdapter: DiyStyleAdapter? = null
    val styles = ArrayList<DiyStyle>()
    private var listener: BaseAdapter.OnItemClickListener<DiyStyle>? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    /**
     * Called from both constructors, so it runs while the RecyclerView is still being built, and
     * it must assign mAdapter before calling initAdapter().
     */
    abstract fun init()

    open fun initAdapter() {
        adapter = mAdapter
        mAdapter?.setOnItemClickListener { view, t, position ->
            for (i in 0 until styles.size) {
                val style = styles[i]
                style.select = false
            }

            // The position indexes styles directly, so the adapter must show exactly the styles
            // list in order.
            styles[position].select = true
            mAdapter?.notifyDataSetChanged()

            listener?.onItemClick(view, t, position)
        }
    }

    fun setItemClickListener(listener: BaseAdapter.OnItemClickListener<DiyStyle>) {
        this.listener = listener
    }

}
