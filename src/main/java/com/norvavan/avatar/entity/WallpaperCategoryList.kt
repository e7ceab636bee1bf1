/*
 * Wraps the JSON category array, which Gson parses into WallpaperCategory entries.
 */
package com.norvavan.avatar.entity

import com.google.gson.annotations.SerializedName

data class WallpaperCategoryList(
    @SerializedName("category")
    val category:MutableList<WallpaperCategory>,
)
