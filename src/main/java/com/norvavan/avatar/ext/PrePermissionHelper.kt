/*
 * Shows one explanation dialog for several runtime permissions before they are requested, and
 * reports agreement through a listener. showPreDescDialog checks every item. If all of them are
 * already granted, it calls the listener at once. Otherwise it joins each item's description and
 * purpose into one title and message, and calls the listener only when the positive button is
 * pressed. Set the listener with setOnAgreeListener before calling showPreDescDialog, because the
 * all-granted path reads it immediately. The helper requests nothing itself.
 */
package com.norvavan.avatar.ext

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * 使用权限的时候的弹窗，默认多个权限合并成一个弹窗
 */
class PrePermissionHelper(vararg permissionItems: PermissionItem) {

    private var onPreAgreeListener: OnPreAgreeListener? = null

    /**
     * Duplicate items are kept and appear twice in the joined text.
     */
    private val permissionItemList = permissionItems.toMutableList()

    fun showPreDescDialog(context: Context?) {
        // A null context shows no dialog and makes no listener call.
        if (context == null) {
            return
        }
        val applyDescSb = StringBuilder()
        val applyDetailSb = StringBuilder()
        var isAllGranted = true
        // For items A, B, C the text becomes A、B和C: the first item is bare, middle items get 、 and
        // the last gets 和. A single item takes the first branch. Granted items are listed too.
        permissionItemList.forEachIndexed { index, permissionItem ->
            val granted = ContextCompat.checkSelfPermission(context,permissionItem.permission()) == PackageManager.PERMISSION_GRANTED
            if (!granted) {
                isAllGranted = false
            }
            if (index == 0) {
                applyDescSb.append(permissionItem.desc())
                applyDetailSb.append(permissionItem.detail())
            } else if (index == permissionItemList.lastIndex) {
                applyDescSb.append("和${permissionItem.desc()}")
                applyDetailSb.append("和${permissionItem.detail()}")
            } else {
                applyDescSb.append("、${permissionItem.desc()}")
                applyDetailSb.append("、${permissionItem.detail()}")
            }
        }

        // With an empty item list the flag stays true, so the listener is called straight away.
        if (isAllGranted) {// 如果所有权限都被许可
            onPreAgreeListener?.onAgree()
            return
        }

        val applyDescStr = applyDescSb.toString()
        val applyDetailStr = applyDetailSb.toString()

        // If the app-name lookup fails, the name is empty and the title simply starts without it.
        val title = "${getAppName(context)}想访问您的手机$applyDescStr"
        val msg = "手机$applyDescStr" + "将被用于$applyDetailStr"

        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(msg)
            .setNegativeButton("不允许") { dialog, _ ->
                dialog.dismiss()
            }
            .setPositiveButton("好") { dialog, _ ->
                dialog.dismiss()
                // Agreement is reported only here; the negative button just dismisses the dialog,
                // and denial is never reported.
                onPreAgreeListener?.onAgree()
            }
            .create()
            .show()
    }


    /**
     * Any lookup failure returns an empty string instead of throwing.
     */
    private fun getAppName(context: Context): String {
        var appName = ""
        try {
            val pk = context.applicationContext.packageManager
            val ai = pk.getApplicationInfo(context.packageName, 0)
            appName = pk.getApplicationLabel(ai).toString()
        } catch (e: Exception) {
        }
        return appName
    }

    interface OnPreAgreeListener {
        fun onAgree()
    }

    fun setOnAgreeListener(onPreAgreeListener: OnPreAgreeListener?): PrePermissionHelper {
        this.onPreAgreeListener = onPreAgreeListener
        return this
    }

    /**
     * desc names the permission in the title, detail gives its use in the message, and permission
     * is the string that gets checked.
     */
    enum class PermissionItem {
        READ_EXTERNAL_STORAGE {
            override fun desc(): String {
                return "读SD卡权限"
            }

            override fun detail(): String {
                return "读取相册图片"
            }

            override fun permission(): String {
                return Manifest.permission.READ_EXTERNAL_STORAGE
            }
        },
        WRITE_EXTERNAL_STORAGE {
            override fun desc(): String {
                return "写SD卡权限"
            }

            override fun detail(): String {
                return "保存拍摄的照片"
            }

            override fun permission(): String {
                return Manifest.permission.WRITE_EXTERNAL_STORAGE
            }
        },
        CAMERA {
            override fun desc(): String {
                return "相机权限"
            }

            override fun detail(): String {
                return "用户反馈拍照上传"
            }

            override fun permission(): String {
                return Manifest.permission.CAMERA
            }
        },
        RECORD_AUDIO {
            override fun desc(): String {
                return "录音权限"
            }

            override fun detail(): String {
                return "用户反馈录制语音反馈"
            }

            override fun permission(): String {
                return Manifest.permission.RECORD_AUDIO
            }
        }
        ;

        abstract fun desc(): String
        abstract fun detail(): String
        abstract fun permission(): String
    }
}
