/*
 * Header row of an expandable list that holds a title, day and month, with Level1Item children
 * through AbstractExpandableItem.
 */
package com.norvavan.avatar.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class Level0Item(
    var title: String,
    val day: String,
    val month: String
) :  AbstractExpandableItem<Level1Item>() ,MultiItemEntity,Serializable{
    /**
     * 111 keeps headers apart from the Level1Item types 222, 333 and 261.
     */
    override fun getItemType(): Int = 111

    override fun getLevel(): Int = 0
}
