/*
 * Generic Gson response envelope: a msg, a code, and two payload fields, res and data, both typed
 * T.
 */
package com.norvavan.avatar.bean

import com.google.gson.annotations.SerializedName

data class BaseResult<T>(
    @SerializedName(value = "msg")
    val msg: String,
    @SerializedName(value = "res")
    val res: T,
    @SerializedName(value = "data")
    val data: T,
    @SerializedName(value = "code")
    val code: Int
)
