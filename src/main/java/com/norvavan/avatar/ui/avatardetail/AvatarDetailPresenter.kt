/*
 * Runs the avatar detail screen's actions: saving the selected avatar to external storage, sharing
 * it, setting it as the QQ avatar, telling the user to set it in WeChat, and toggling it as a
 * favourite in the local database. The public entry points pass an action code to
 * doDownloadAction. It reuses a local file through doExist if one is present, or asks for storage
 * permission and calls download, whose completion callback branches on the same code. Both paths
 * build the same file name from the avatar's idStr, so a file saved once is found the next time.
 * The view supplies the activity and the selected avatar.
 */
package com.norvavan.avatar.ui.avatardetail

import android.app.Activity
import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.ixdetro.adsdk.JAdSDK
import com.ixdetro.adsdk.bean.NovaInfo
import com.ixdetro.adsdk.listener.INovaListener
import com.ixdetro.adsdk.utils.JLog
import com.ixdetro.adsdk.utils.PermissionUtils
import com.ixdetro.adsdk.utils.ScreenUtils
import com.norvavan.avatar.R
import com.norvavan.avatar.db.DaoUtils
import com.norvavan.avatar.ext.DialogUtils
import com.norvavan.avatar.ext.ifNotNull
import com.norvavan.avatar.greendao.Avatar
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.AlbumNotifyUtils
import com.cherish.basekit.utils.AppUtils
import com.cherish.basekit.utils.LocalShareHelper
import com.cherish.basekit.utils.LogUtils
import com.cherish.basekit.utils.ToastUtils
import com.cherish.sdk.social.SocialHelper
import com.cherish.sdk.social.callback.SocialLoginCallback
import com.cherish.sdk.social.entities.ThirdInfoEntity
import com.tencent.connect.avatar.QQAvatar
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import java.io.File

class AvatarDetailPresenter : MvpPresenter<IAvatarDetail>() {

    /**
     * Folder under the external storage root; getAvatarFile and download both build paths from it,
     * so a change here moves saved and looked-up files together.
     */
    private val downloadDir = Environment.getExternalStorageDirectory().absolutePath + "/ANTS/Avatars/"

    /**
     * Action codes carried from the entry points through doDownloadAction into download or
     * doExist; a code outside these four matches no when branch, so nothing happens after the file
     * step.
     */
    companion object {
        const val DOWNLOAD = 1
        const val SET_QQ = 2
        const val SET_WX = 3
        const val SHARE_AVATAR = 4
    }

    /**
     * Only a regular file at the path counts, so a directory with that name is treated as missing
     * and leads to a fresh download.
     */
    internal fun checkExist(avatar: Avatar) = getAvatarFile(avatar).isFile && getAvatarFile(avatar).exists()

    private fun getAvatarFile(avatar: Avatar): File {
        // For idStr "123" this gives ".../ANTS/Avatars/profile_750x750_123.jpg"; download must
        // build the identical name from its id argument for checkExist to find the file later.
        val fileName = "profile_750x750_${avatar.idStr}.jpg"
        val externalFile = File(downloadDir, fileName)
        return externalFile
    }

    fun download(activity: Activity, url: String, id: String, type: Int) {
        val fileName = "profile_750x750_$id.jpg"
        val file = File(downloadDir, fileName)
        // The false flag tells FileDownloader the path is a full file path, not a directory to
        // place the file in.
        FileDownloader.getImpl().create(url).setPath(downloadDir + fileName, false)
                .setListener(object : FileDownloadListener() {
                    override fun warn(task: BaseDownloadTask?) {}
                    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}
                    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        ToastUtils.showShort("头像下载失败")
                    }

                    override fun completed(task: BaseDownloadTask?) {
                        LogUtils.e("task?.targetFilePath${task?.targetFilePath}")

                        // The media store entry is added before the action branch, so the image
                        // reaches the gallery for every action, not only DOWNLOAD.
                        AlbumNotifyUtils.insertImageToMediaStore(activity, file.absolutePath, System.currentTimeMillis(), 750, 750)

                        when (type) {
                            DOWNLOAD -> {
                                ToastUtils.showShort("保存成功")

                                showInterRcmd(activity)

                            }
                            SET_QQ -> setAvatar(activity, file)
                            SET_WX -> ToastUtils.showShort("头像下载成功，快去微信设置吧")
                            SHARE_AVATAR -> shareFile(activity, file)
                        }


                    }

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    }
                }).start()
    }

    private fun showInterRcmd(activity: Activity) {
        // Waits 2000 ms on the main thread, then loads the recommendation ad only if the activity
        // is not finishing; both ad callbacks are empty.
        Handler(Looper.getMainLooper()).postDelayed({
            this@AvatarDetailPresenter.takeIf { !activity.isFinishing }?.apply {
                JAdSDK.with(activity).interRecommend?.loadInterRcmd(object : INovaListener() {
                    override fun onAdLoaded(novaInfo: NovaInfo) {}

                    override fun onAdFailed() {}

                })
            }
        }, 2000)

    }

    private fun doDownloadAction(action: Int) {
        ifNotNull(mvpView?.activity, mvpView?.selectAvatar) { targetActivity, avatar ->
            if (checkExist(avatar))
                // When the file already exists, permission is not requested and nothing is
                // downloaded; the action runs on the local copy.
                doExist(targetActivity, avatar, action)
            else PermissionUtils.permission("android.permission-group.STORAGE").rationale(
                    object : PermissionUtils.OnRationaleListener {
                        override fun rationale(shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
                            DialogUtils.showRationaleDialog(targetActivity, shouldRequest)
                        }
                    }).callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: MutableList<String>) {
                    // The avatar's thumb URL is downloaded under its idStr, with the action code
                    // passed through to the completion branch.
                    download(targetActivity, avatar.thumb, avatar.idStr, action)
                }

                override fun onDenied(permissionsDeniedForever: MutableList<String>, permissionsDenied: MutableList<String>) {
                    // Only a permanent denial opens the app-settings dialog; an ordinary denial
                    // ends silently.
                    if (permissionsDeniedForever.isNotEmpty()) DialogUtils.showOpenAppSettingDialog(targetActivity)
                }
            }).theme(object : PermissionUtils.ThemeCallback {
                override fun onActivityCreate(activity: Activity) {
                    ScreenUtils.convertActivityToTranslucent(activity)
                }
            }).request()
        }
    }

    /**
     * Matches download's completion branch, but with different toasts, no media-store insert and
     * no ad.
     */
    internal fun doExist(activity: Activity, avatar: Avatar, type: Int) {
        val avatarFile = getAvatarFile(avatar)
        when (type) {
            DOWNLOAD -> ToastUtils.showShort("头像已存在")
            SET_QQ -> setAvatar(activity, avatarFile)
            SET_WX -> ToastUtils.showShort("头像保存在本地，快去微信设置吧")
            SHARE_AVATAR -> shareFile(activity, avatarFile)
        }
    }

    //社交分享
    fun shareSystem() {
        doDownloadAction(SHARE_AVATAR)
    }


    fun setToQQAvatar() {
        doDownloadAction(SET_QQ)
    }


    fun downloadAvatar() {
        doDownloadAction(DOWNLOAD)
    }

    private fun shareFile(activity: Activity, file: File) {
        LocalShareHelper.getBuilder()
                .from(activity)
                .setFileType("image/jpg")
                .to(11)
                .addImageUri(AppUtils.getUriForFile(activity, file)).launch()
    }

    /**
     * A null id, a null result or an empty list gives false; any stored avatar with that idStr
     * gives true.
     */
    fun isFav(id: String?): Boolean {
        id?.apply {
            val avatars = DaoUtils.getAvatarManager().findByIdStr(this)
            avatars?.takeIf { it.isNotEmpty() }?.apply {
                return true
            }
        }
        return false
    }

    /**
     * Inserts or deletes the view's selected avatar; when the view or the selection is null,
     * nothing is written.
     */
    fun setFav(isFav: Boolean) {
        mvpView?.selectAvatar?.apply {
            if (isFav) DaoUtils.getAvatarManager().insertObject(this)
            else DaoUtils.getAvatarManager().deleteObject(this)
        }
    }

    private fun setAvatar(activity: Activity, imageFile: File) {
        // Logs into QQ first. Only after a successful login is the SDK's token used to build
        // QQAvatar, which gets a content URI for the file; the outcome is only logged and a cancel
        // is ignored.
        SocialHelper.getInstance().loginQQ(activity, object : SocialLoginCallback {
            override fun loginSuccess(info: ThirdInfoEntity?) {
                JLog.d(info)
                val tencent = SocialHelper.getInstance().tencent
                val qqAvatar = QQAvatar(tencent.qqToken)
                qqAvatar.setAvatar(activity, AppUtils.getUriForFile(activity, imageFile), object : IUiListener {
                    override fun onComplete(o: Any) {
                        LogUtils.d("onComplete--->${o.toString()}")
                    }

                    override fun onCancel() {}
                    override fun onError(uiError: UiError) {
                        LogUtils.e("onError${uiError.toString()}")
                    }

                }, R.anim.fade_out)
            }

            // A login failure is only logged; the user sees no message.
            override fun socialError(code: Int, msg: String?) {
                JLog.e("code------>$code msg------>$msg")
            }

        })
    }


    override fun onDetachMvpView() {
        super.onDetachMvpView()
        // Clears the downloader's task data after the parent has detached the view.
        FileDownloader.getImpl().clearAllTaskData()
    }
}
