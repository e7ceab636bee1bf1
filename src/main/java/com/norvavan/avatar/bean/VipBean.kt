package com.norvavan.avatar.bean

import com.google.gson.annotations.SerializedName

/**
 * Payload of the login answer: the server's user id and VIP state. "vip_end" (yyyy-MM-dd) is
 * absent unless the user is VIP, so vipEnd is null then.
 */
data class VipBean(
    @SerializedName(value = "uid")
    val uid: String,
    @SerializedName(value = "vip")
    val isVip: Boolean,
    @SerializedName(value = "vip_end")
    val vipEnd: String?
)
