package com.norvavan.avatar.bean

import com.google.gson.annotations.SerializedName

/**
 * The signed WeChat pay request, copied field by field into a PayReq. "package" is a Kotlin
 * keyword, hence packageName.
 */
data class WxSignRespBean(
    @SerializedName(value = "appid")
    val appid: String,
    @SerializedName(value = "partnerid")
    val partnerid: String,
    @SerializedName(value = "prepayid")
    val prepayid: String,
    @SerializedName(value = "package")
    val packageName: String,
    @SerializedName(value = "noncestr")
    val noncestr: String,
    @SerializedName(value = "timestamp")
    val timestamp: String,
    @SerializedName(value = "sign")
    val sign: String
)
