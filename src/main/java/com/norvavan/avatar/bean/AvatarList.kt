/*
 * Gson wrapper that reads the JSON "avatar" array into Avatar entities.
 */
package com.norvavan.avatar.bean

import com.norvavan.avatar.greendao.Avatar
import com.google.gson.annotations.SerializedName

data class AvatarList(
        @SerializedName("avatar")
        val avatar: List<Avatar>
)
