/*
 * Gson wrapper that reads the JSON "category" array into Category items.
 */
package com.norvavan.avatar.bean

import com.google.gson.annotations.SerializedName

data class CategoryList(
    @SerializedName(value = "category")
    val category: List<Category>
)
