/*
 * Shows saved search strings with a delete button on each row, listing at most five.
 */
package com.norvavan.avatar.ui.adapter

import com.norvavan.avatar.R
import com.norvavan.avatar.ext.ifNotNull
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SearchHistoryAdapter(data: List<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search, data) {


    override fun getItemCount(): Int {
        // Eight entries show only the first five.
        return if (mData.size > 5) 5 else mData.size
    }

    override fun convert(helper: BaseViewHolder, item: String?) {
        // Null items are skipped; the delete button click reaches the adapter's child-click
        // listener.
        ifNotNull(helper, item) { holder, str ->
            holder.setText(R.id.history_tv, str)
            holder.addOnClickListener(R.id.btnDelKey)
        }
    }
}
