/*
 * Wraps the JSON "keyword" array as a list of Keyword entries.
 */
package com.norvavan.avatar.bean

import com.google.gson.annotations.SerializedName

data class WallpaperHotSearchList(
        @SerializedName("keyword")
        val keyword: List<Keyword>
)
