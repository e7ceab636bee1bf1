/*
 * Gson builds one recommendation group from JSON, reading the id from the "_id" key, its Avatar
 * items from "items", and two Long times with an integer type.
 */
package com.norvavan.avatar.bean

import com.norvavan.avatar.greendao.Avatar
import com.google.gson.annotations.SerializedName

data class Recommend(

        @SerializedName("_id")
        val id: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("items")
        val items: List<Avatar>,
        @SerializedName("stime")
        val stime: Long,
        @SerializedName("atime")
        val atime: Long,
        @SerializedName("type")
        val type: Int

)
