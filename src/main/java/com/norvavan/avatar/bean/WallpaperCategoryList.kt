/*
 * Wraps the JSON "category" array as a list of WallpaperCategory entries.
 */
package com.norvavan.avatar.bean

import com.google.gson.annotations.SerializedName

data class WallpaperCategoryList(
        @SerializedName("category")
        val category: List<WallpaperCategory>
)
