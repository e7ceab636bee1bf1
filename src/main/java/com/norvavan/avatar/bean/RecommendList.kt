/*
 * Wraps the JSON "recommend" array as a list of Recommend groups.
 */
package com.norvavan.avatar.bean

import com.google.gson.annotations.SerializedName

data class RecommendList(
        @SerializedName("recommend")
        val recommend: List<Recommend>
)
