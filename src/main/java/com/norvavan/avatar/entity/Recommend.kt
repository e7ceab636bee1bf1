/*
 * Holds one recommendation parsed by Gson: the JSON key _id fills id, items become Avatar objects,
 * and stime and atime are read as Long.
 */
package com.norvavan.avatar.entity

import com.norvavan.avatar.greendao.Avatar
import com.google.gson.annotations.SerializedName

data class Recommend(
    @SerializedName("_id")
    val id:String,
    @SerializedName("name")
    val name:String,
    @SerializedName("title")
    val title:String,
    @SerializedName("items")
    val items:List<Avatar>,
    @SerializedName("stime")
    val stime:Long,
    @SerializedName("atime")
    val atime:Long,
    @SerializedName("type")
    val type:Int,
)
