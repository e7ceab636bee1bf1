package com.norvavan.avatar.bean

/**
 * One tab of the bottom bar: its title, the icon and text colour when selected (enable) and not.
 */
data class BottomTab(
        val title: String,
        val imageIdEnable: Int,
        val imageIdInDisable: Int,
        val colorIdEnable: Int,
        val colorIdDisable: Int
)
