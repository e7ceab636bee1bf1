/*
 * Child row of the expandable list, with a thumbnail, counts, an optional User and two ad flags;
 * every field has a default.
 */
package com.norvavan.avatar.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class Level1Item(
        var isAd: Boolean = false,
        val parentPos: Int = 0,
        val time: Long = 0,
        val ncos: Int = 0,
        val thumb: String = "",
        val rank: Int = 0,
        val name: String = "",
        val view: Int = 0,
        val favorites: Int = 0,
        val id: String = "",
        val desc: String = "",
        val user: User? = null,
        var isKsAd: Boolean = false
) : MultiItemEntity, Serializable{
    /**
     * isKsAd is checked first, so a row with both flags set reports 261, and a row with neither
     * reports 222.
     */
    override fun getItemType(): Int = if (isKsAd) 261 else if(isAd) 333 else 222
}
