/*
 * Gson fills one wallpaper category from JSON, binding each field to the key in its
 * @SerializedName.
 */
package com.norvavan.avatar.bean

import com.google.gson.annotations.SerializedName

/**
 * ename and name are separate strings, while sn, nimgs and type arrive as integers.
 */
data class WallpaperCategory(
        @SerializedName("ename")
        val ename: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("cover")
        val cover: String,
        @SerializedName("sn")
        val sn: Int,
        @SerializedName("nimgs")
        val nimgs: Int,
        @SerializedName("type")
        val type: Int,
        @SerializedName("id")
        val id: String,
        @SerializedName("desc")
        val desc: String
)
