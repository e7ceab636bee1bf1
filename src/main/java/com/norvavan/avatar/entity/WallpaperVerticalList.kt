/*
 * Wraps the JSON vertical array for any element type; Gson needs a TypeToken to resolve T.
 */
package com.norvavan.avatar.entity

import com.google.gson.annotations.SerializedName

data class WallpaperVerticalList<T>(
    @SerializedName("vertical")
    val vertical:List<T>
)
