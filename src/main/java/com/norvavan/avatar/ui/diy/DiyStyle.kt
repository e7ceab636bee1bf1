/*
 * Holds one DIY material item. Gson maps the JSON field "name" onto desc, and the secondary
 * constructors build either a local drawable item or a remote item.
 */
package com.norvavan.avatar.ui.diy

import com.google.gson.annotations.SerializedName

data class DiyStyle(
        var resId: Int = 0,
        var select: Boolean = false,
        @SerializedName("name")
        var desc: String? = null,
        var id: String? = null,
        var src: String? = null,
        var vip: Int = 0,
        var type: Int = 0

) {
    /**
     * For bundled drawable items; every other field keeps its default.
     */
    constructor(imgId: Int, select: Boolean) : this() {
        resId = imgId
        this.select = select
    }

    constructor(id: String, src: String, vip: Int, name: String) : this() {
        this.id = id
        this.desc = name
        this.vip = vip
        this.src = src
    }
}
