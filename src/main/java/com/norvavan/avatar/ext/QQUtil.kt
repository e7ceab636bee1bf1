/*
 * Only shows a toast: one if the QQ client isn't installed, otherwise one telling the user to set
 * the image manually.
 */
package com.norvavan.avatar.ext

import android.app.Activity
import com.cherish.basekit.utils.ToastUtils
import com.cherish.sdk.social.SocialUtil
import java.io.File

object QQUtil {
    fun setAvatar(activity: Activity, imageFile: File) {
        if (!SocialUtil.isQQInstalled(activity)) {
            ToastUtils.showShort("没有安装qq客户端,无法设置")
            return
        }
        ToastUtils.showShort("暂时无法设置为QQ头像，请下载并手动在相册中选择图片设置")
    }
}
