/*
 * Describes one wallpaper category parsed by Gson; each property reads the JSON key of the same
 * name, with sn, nimgs and type read as Int and id as a String.
 */
package com.norvavan.avatar.entity

import com.google.gson.annotations.SerializedName

data class WallpaperCategory(
    @SerializedName("ename")
    val ename:String,
    @SerializedName("name")
    val name:String,
    @SerializedName("cover")
    val cover:String,
    @SerializedName("sn")
    val sn : Int,
    @SerializedName("nimgs")
    val nimgs : Int,
    @SerializedName("type")
    val type : Int,
    @SerializedName("id")
    val id : String,
    @SerializedName("desc")
    val desc : String,
)
