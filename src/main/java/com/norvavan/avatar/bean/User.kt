/*
 * Gson fills one user record from the JSON keys named in each @SerializedName, including an Int
 * viptime and a Boolean isvip flag.
 */
package com.norvavan.avatar.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Implementing Serializable lets a User be passed through Java serialization.
 */
data class User(
        @SerializedName("name")
        val name: String,
        @SerializedName("viptime")
        val viptime: Int,
        @SerializedName("auth")
        val auth: String,
        @SerializedName("follower")
        val follower: Int,
        @SerializedName("avatar")
        val avatar: String,
        @SerializedName("isvip")
        val isvip: Boolean,
        @SerializedName("id")
        val id: String
) : Serializable
