/*
 * Gson model of binding state; all parameters have defaults, so Kotlin emits a no-arg constructor
 * and missing keys keep false, false and "".
 */
package com.norvavan.avatar.bean

import com.google.gson.annotations.SerializedName

data class BindStatus (
    @SerializedName(value = "need") var need:Boolean = false,
    @SerializedName(value = "bind") var bind:Boolean = false,
    @SerializedName(value = "tel") var tel:String = ""
)
