/*
 * Gson model of one category, mapping the JSON "_id" key to id.
 */
package com.norvavan.avatar.bean

import com.google.gson.annotations.SerializedName

data class Category(
    @SerializedName(value = "_id")
    val id: String,
    @SerializedName(value = "name")
    val name: String,
    @SerializedName(value = "img")
    val img: String
)
