/*
 * Wraps the JSON recommend array, which Gson parses into Recommend entries.
 */
package com.norvavan.avatar.entity

import com.google.gson.annotations.SerializedName

data class RecommendList(
    @SerializedName("recommend")
    val recommend:MutableList<Recommend>
)
