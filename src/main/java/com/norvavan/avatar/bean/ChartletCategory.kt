/*
 * Groups a mutable list of DiyStyle entries under a category name, with no JSON mapping.
 */
package com.norvavan.avatar.bean

import com.norvavan.avatar.ui.diy.DiyStyle

data class ChartletCategory(
    val category: String,
    val data: MutableList<DiyStyle>
)
