/*
 * Gson model of a keyword set: the item strings, an atime Long, and "_id" as id.
 */
package com.norvavan.avatar.bean

import com.google.gson.annotations.SerializedName

data class Keyword(
    @SerializedName(value = "items")
    val items: List<String>,
    @SerializedName(value = "atime")
    val atime: Long,
    @SerializedName(value = "_id")
    val id: String
)
