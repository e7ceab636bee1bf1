/*
 * Drives the avatar detail screen's actions: saving, system sharing, setting the QQ avatar,
 * preparing for WeChat, and toggling favourites. Each file action first checks whether the
 * avatar's JPEG already exists in the download directory. If it does not, the action requests
 * write-storage permission and, once granted, calls download with a type code. The download
 * callback registers the file with the media store and then branches on that code, so sharing and
 * QQ setting end in the same helpers as the existing-file path. The latest download's Disposable
 * is kept so that detaching the view can dispose it.
 */
package com.norvavan.avatar.ui.detail

import android.Manifest
import android.app.Activity
import android.os.Environment
import com.norvavan.avatar.R
import com.norvavan.avatar.db.DaoUtils
import com.norvavan.avatar.ext.ifNotNull
import com.norvavan.avatar.greendao.Avatar
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.permisson.RequestListener
import com.cherish.basekit.permisson.RequestOptions
import com.cherish.basekit.PermissionKit
import com.cherish.basekit.utils.AlbumNotifyUtils
import com.cherish.basekit.utils.AppUtils
import com.cherish.basekit.utils.LocalShareHelper
import com.cherish.basekit.utils.LogUtils
import com.cherish.basekit.utils.ToastUtils
import com.cherish.nethelper.DefaultDownloadObserver
import com.cherish.nethelper.RetrofitHelper
import com.cherish.sdk.social.SocialHelper
import com.cherish.sdk.social.callback.SocialLoginCallback
import com.cherish.sdk.social.entities.ThirdInfoEntity
import com.tencent.connect.avatar.QQAvatar
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import io.reactivex.disposables.Disposable
import java.io.File

class DetailPresenter : MvpPresenter<IDetail>() {
    /**
     * Holds only the most recent download, because each call to download overwrites it.
     */
    private var downloadDisposable: Disposable? = null
    /**
     * download writes here and getAvatarFile reads from here, so both locate the same file.
     */
    private val downloadDir = Environment.getExternalStorageDirectory().absolutePath + "/ANTS/Avatars/"

    /**
     * True when the expected file for this avatar is an existing regular file, which lets each
     * action skip the permission request and the download.
     */
    private fun checkExist(avatar: Avatar): Boolean {
        return getAvatarFile(avatar).isFile && getAvatarFile(avatar).exists()
    }


    /**
     * The name depends only on idStr, so idStr "42" gives profile_750x750_42.jpg. It must match
     * the name that download builds from its id argument.
     */
    private fun getAvatarFile(avatar: Avatar): File {
        return File(downloadDir, "profile_750x750_${avatar.idStr}.jpg")
    }

    /**
     * Type codes passed to download; onDownLoadSuccess uses them to choose what to do with the
     * saved file.
     */
    companion object {
        const val DOWNLOAD: Int = 1
        const val QQ_AVATAR: Int = 2
        const val WX_AVATAR: Int = 3
        const val SHARE_AVATAR: Int = 4
    }

    /**
     * The file is named from id rather than from the URL, so callers pass avatar.idStr to keep it
     * findable by checkExist. An unmatched type still saves and registers the file but does
     * nothing more.
     */
    fun download(activity: Activity, url: String, id: String, type: Int) {
        val fileName = "profile_750x750_$id.jpg"
        downloadDisposable = RetrofitHelper.getInstance().downloadFile(url, downloadDir, fileName, object : DefaultDownloadObserver<File>() {

            override fun onDownLoadSuccess(file: File) {
                // Registers the new file in the media store as a 750 by 750 image stamped with the
                // current time, before any type-specific step, so this happens for every type.
                AlbumNotifyUtils.insertImageToMediaStore(activity, file.absolutePath, System.currentTimeMillis(), 750, 750)
                when (type) {
                    DOWNLOAD -> ToastUtils.showShort("保存成功")
                    QQ_AVATAR -> setAvatar(activity, file)
                    WX_AVATAR -> ToastUtils.showShort("保存成功,去微信设置吧")
                    SHARE_AVATAR -> shareFile(activity, file)
                }
            }

            override fun onDownLoadFail(throwable: Throwable) {
                ToastUtils.showShort("保存失败")
            }

            override fun onProgress(progress: Int, total: Long) {
                LogUtils.d("progress-->$progress%")
            }
        })
        // The same disposable is also handed to RetrofitHelper's add, besides being kept in
        // downloadDisposable.
        RetrofitHelper.getInstance().add(downloadDisposable)
    }

    /**
     * Downloads the selected avatar's thumb with the DOWNLOAD type, unless the file is already on
     * disk, in which case only a toast is shown.
     */
    fun downloadAvatar() {
        mvpView?.activity.ifNotNull(mvpView?.selectAvatar) { activity, avatar ->
            if (checkExist(avatar)) {
                ToastUtils.showShort("头像已经存在")
            } else {
                PermissionKit.getInstance(mvpView!!.activity).request(RequestOptions.Builder().setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).build(), object : RequestListener {
                    override fun onDenied(permissions: MutableList<String>?) {

                    }

                    // The download starts only here, after the permission is granted; onDenied
                    // does nothing.
                    override fun onGranted() {
                        download(activity, avatar.thumb, avatar.idStr, DOWNLOAD)
                    }

                })
            }
        }
    }

    fun shareSystem() {
        mvpView?.activity.ifNotNull(mvpView?.selectAvatar) { activity, avatar ->
            if (checkExist(avatar)) {
                // An existing file is shared at once; otherwise sharing happens in
                // onDownLoadSuccess via SHARE_AVATAR, once the storage permission is granted.
                shareFile(activity, getAvatarFile(avatar))
            } else {
                PermissionKit.getInstance(activity).request(RequestOptions.Builder().setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).build(), object : RequestListener {
                    override fun onDenied(permissions: MutableList<String>?) {

                    }

                    override fun onGranted() {
                        download(activity, avatar.thumb, avatar.idStr, SHARE_AVATAR)
                    }

                })
            }
        }
    }

    /**
     * Launches LocalShareHelper with MIME type image/jpg and the Uri that AppUtils.getUriForFile
     * returns for the file.
     */
    private fun shareFile(activity: Activity, file: File) {
        LocalShareHelper.getBuilder().from(activity).setFileType("image/jpg").to(11).addImageUri(AppUtils.getUriForFile(activity, file)).launch()
    }

    /**
     * Uses the existing file directly, or else downloads with QQ_AVATAR so that setAvatar runs
     * from onDownLoadSuccess.
     */
    fun setQQAvatar() {
        mvpView?.activity.ifNotNull(mvpView?.selectAvatar) { activity, avatar ->
            if (checkExist(avatar)) {
                setAvatar(activity, getAvatarFile(avatar))
            } else {
                PermissionKit.getInstance(activity).request(RequestOptions.Builder().setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).build(), object : RequestListener {
                    override fun onDenied(permissions: MutableList<String>?) {

                    }

                    override fun onGranted() {
                        download(activity, avatar.thumb, avatar.idStr, QQ_AVATAR)
                    }

                })
            }
        }
    }

    /**
     * No avatar is set from code here: both the existing-file branch and the WX_AVATAR download
     * end with a toast.
     */
    fun setWXAvatar() {
        mvpView?.activity.ifNotNull(mvpView?.selectAvatar) { activity, avatar ->
            if (checkExist(avatar)) {
                ToastUtils.showShort("头像已经存在,去微信设置吧")
            } else {
                PermissionKit.getInstance(activity).request(RequestOptions.Builder().setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).build(), object : RequestListener {
                    override fun onDenied(permissions: MutableList<String>?) {

                    }

                    override fun onGranted() {
                        download(activity, avatar.thumb, avatar.idStr, WX_AVATAR)
                    }

                })
            }
        }
    }

    /**
     * QQ login must succeed first, because QQAvatar is built from the Tencent instance's token
     * inside loginSuccess. Outcomes of both the login and the avatar call are only logged.
     */
    private fun setAvatar(activity: Activity, imageFile: File) {
        SocialHelper.getInstance().loginQQ(activity, object : SocialLoginCallback {
            override fun loginSuccess(info: ThirdInfoEntity?) {
                if (info != null) LogUtils.d(info)
                val tencent = SocialHelper.getInstance().tencent
                val qqToken = tencent.qqToken
                val qqAvatar = QQAvatar(qqToken)
                qqAvatar.setAvatar(activity, AppUtils.getUriForFile(activity, imageFile), object : IUiListener {
                    override fun onComplete(o: Any) {
                        LogUtils.d("onComplete--->$o")
                    }

                    override fun onError(uiError: UiError) {
                        LogUtils.e("onError$uiError")
                    }

                    override fun onCancel() {

                    }
                }, R.anim.fade_in)
            }

            override fun socialError(code: Int, msg: String?) {
                LogUtils.e("code------>$code msg------>$msg")
            }
        })
    }

    /**
     * Looks up stored favourites by idStr; a null id, or a null or empty result, both count as not
     * a favourite.
     */
    fun isFav(id: String?): Boolean {
        if (id != null) {
            val stored = DaoUtils.getAvatarManager().findByIdStr(id)
            return !stored.isNullOrEmpty()
        }
        return false
    }

    /**
     * Inserts or deletes the view's selected avatar; if the view or the selection is null, nothing
     * is written.
     */
    fun setFav(isFav: Boolean) {
        mvpView?.let {
            it.selectAvatar?.let {
                if (isFav) DaoUtils.getAvatarManager().insertObject(it) else DaoUtils.getAvatarManager().deleteObject(it)
            }
        }
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        // Only the download currently held in downloadDisposable is disposed here.
        downloadDisposable?.dispose()
    }

}
