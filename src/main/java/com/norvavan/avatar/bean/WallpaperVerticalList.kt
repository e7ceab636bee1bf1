/*
 * Wraps the JSON "vertical" array, with out T letting a subtype list stand in for a supertype one.
 */
package com.norvavan.avatar.bean

import com.google.gson.annotations.SerializedName

data class WallpaperVerticalList<out T : Any>(
        @SerializedName("vertical")
        val vertical: List<T>
)
