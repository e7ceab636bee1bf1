/*
 * Holds a picture captcha as an id paired with its image string.
 */
package com.norvavan.avatar.bean

data class PictureCaptcha(val id: String, val img: String)
