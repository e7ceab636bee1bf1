/*
 * Wraps the JSON keyword array, which Gson parses into Keyword entries.
 */
package com.norvavan.avatar.entity

import com.google.gson.annotations.SerializedName

data class WallpaperHotSearchList(
    @SerializedName("keyword")
    val keyword:MutableList<Keyword>,
)
