package com.norvavan.avatar.bean

import com.google.gson.annotations.SerializedName

/**
 * One VIP plan of the price list. Prices are decimal strings in yuan, e.g. "88"; type is the
 * plan's name shown in the list.
 */
data class PriceBean(
    @SerializedName(value = "id")
    val id: String,
    @SerializedName(value = "type")
    val type: String,
    @SerializedName(value = "days")
    val days: Int,
    @SerializedName(value = "price")
    val price: String,
    @SerializedName(value = "origin_price")
    val originPrice: String
)
