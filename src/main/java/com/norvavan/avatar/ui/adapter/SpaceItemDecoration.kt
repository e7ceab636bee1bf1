package com.norvavan.avatar.ui.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves [space] pixels after each item along the list's direction: below it for
 * OrientationHelper.VERTICAL, to its right for HORIZONTAL.
 */
class SpaceItemDecoration(private val space: Int, private val orientation: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == OrientationHelper.VERTICAL) {
            outRect.bottom = space
        } else {
            outRect.right = space
        }
    }
}
