/*
 * Drives the avatar detail screen: the share, QQ and download actions all pass through
 * doDownloadAction, which reuses a file already on disk or downloads it with FileDownloader. The
 * chosen action then runs either in doExist or in the download's completed callback. Downloads
 * land in downloadDir, which init points at the app's external cache, or its internal cache, and
 * getAvatarFile rebuilds the same path so checkExist finds earlier downloads. Favourites live in
 * the shared UserObservable.collectAvatars list: setFav edits it locally before syncing, and
 * loadCollectedProfileAvatars fills it from the server. enableSetAvatar reads remote config flags
 * to decide whether setting an avatar is allowed.
 */
package com.norvavan.avatar.ui.avatar

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.norvavan.avatar.ext.AlbumInsertUtils
import com.norvavan.avatar.ext.QQUtil
import com.norvavan.avatar.ext.ifNotNull
import com.norvavan.avatar.greendao.Avatar
import com.norvavan.avatar.model.observable.UserObservable
import com.norvavan.avatar.user.UserLoginManager
import com.ark.adkit.basics.utils.JsonUtils
import com.ark.dict.ConfigMapLoader
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.AppUtils
import com.cherish.basekit.utils.LocalShareHelper
import com.cherish.basekit.utils.LogUtils
import com.cherish.basekit.utils.ToastUtils
import com.cherish.basekit.utils.UriUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import java.io.File

class PresenterDetails : MvpPresenter<ViewDetails>() {

    /**
     * Action codes passed through doDownloadAction, download and doExist; they pick what happens
     * once the avatar file is on disk.
     */
    companion object {
        const val DOWNLOAD = 1
        const val SET_QQ = 2
        const val SET_WX = 3
        const val SHARE_AVATAR = 4
    }

    fun init(context: Context) {
        // Uses the external cache directory when there is one and falls back to the internal cache
        // otherwise; for example, an external cache of /x/cache gives /x/cache/ANTS/Avatars/.
        val path: String =
            if (context.externalCacheDir == null || context.externalCacheDir.absolutePath == null) {
                context.cacheDir.absolutePath
            } else {
                context.externalCacheDir.absolutePath
            }

        downloadDir = "$path/ANTS/Avatars/"
    }

    /**
     * Holds the shared-storage default until init overwrites it. download, getAvatarFile and
     * checkExist all read the current value, so a file saved under the default path is not found
     * after init changes it.
     */
    private var downloadDir: String = Environment.getExternalStorageDirectory().absolutePath + "/ANTS/Avatars/"

    fun checkExist(avatar: Avatar): Boolean {
        // True only for an existing regular file; a directory at that path counts as absent, which
        // sends doDownloadAction to a new download.
        return getAvatarFile(avatar).isFile && getAvatarFile(avatar).exists()
    }

    private fun getAvatarFile(avatar: Avatar): File {
        // If the avatar's thumb URI resolves to a local path, that path is used directly.
        // Otherwise the name that download writes is rebuilt: idStr "42" gives
        // downloadDir/profile_750x750_42.jpg. mvpView is cast to Context here, so the attached
        // view must be one.
        return if (UriUtils.getRealPathFromUri(
                mvpView as Context,
                Uri.parse(avatar.thumb)
            ) != null
        ) {
            val uri = UriUtils.getRealPathFromUri(mvpView as Context, Uri.parse(avatar.thumb))
            File((uri))

        } else {
            val fileName = "profile_" + 750 + "x750_" + avatar.idStr + ".jpg"
            File(downloadDir, fileName)
        }
    }

    /**
     * Writes to the same name getAvatarFile builds from the id, so a later checkExist finds the
     * file. The false passed to setPath marks the path as a file, not a directory.
     */
    fun download(activity: FragmentActivity, url: String, id: String, type: Int) {
        val fileName = "profile_" + 750 + "x750_" + id + ".jpg"
        val file = File(downloadDir, fileName)
        FileDownloader.getImpl().create(url)
            .setPath(downloadDir + fileName, false)
            .setListener( object :FileDownloadListener(){


                override fun warn(task: BaseDownloadTask?) {
                }

                // Registers the saved file with the media store, then runs the action chosen by
                // type on that file, reports the download, and only then tells the view it
                // finished.
                override fun completed(task: BaseDownloadTask?) {
                    LogUtils.e("task?.targetFilePath" + task?.targetFilePath)
                    AlbumInsertUtils.insertImageToMediaStore(
                        activity,
                        file.absolutePath,
                        System.currentTimeMillis()
                    )
                    when (type) {
                        DOWNLOAD -> {
                            ToastUtils.showShort("保存成功")
                        }
                        SET_QQ -> {
                            QQUtil.setAvatar(activity,file)
                        }
                        SET_WX -> {
                            ToastUtils.showShort("头像下载成功，快去微信设置吧")
                        }
                        SHARE_AVATAR -> {
                            shareFile(activity, file)
                        }
                    }
                    // The download is reported only for logged-in users, and the result of the
                    // report, a failure included, is ignored.
                    if (UserLoginManager.isLogin()) {
                        UserObservable.postDownload(id, UserLoginManager.getUser().uid, "avatar")
                            .subscribe({}, { it.printStackTrace() })
                    }
                    mvpView?.onDownloadSuccess()
                }

                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun pending(
                    task: BaseDownloadTask?,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {
                    mvpView?.onPendingDownload()
                }


                override fun error(
                    task: BaseDownloadTask?,
                    e: Throwable?
                ) {
                    ToastUtils.showShort("头像下载失败")
                    mvpView?.onDownloadFailure()
                }

                override fun progress(
                    task: BaseDownloadTask?,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {
                    // Passes the raw byte counts through, so the view works out the progress
                    // display itself.
                    mvpView?.onProgress(soFarBytes, totalBytes)
                }


            }).start()


    }

    private fun showInterRcmd(activity: FragmentActivity) {
        TextUtils.equals(
            ConfigMapLoader.getInstance().responseMap["pos_ad_interrecommend_android"],
            "true"
        )
    }

    /**
     * Runs only when the view's activity and its selected avatar are both non-null; otherwise the
     * action is dropped without any message.
     */
    private fun doDownloadAction(action: Int) {
        mvpView?.activity.ifNotNull(mvpView?.selectAvatar) { activity, avatar ->
                if (checkExist(avatar)) {
                    doExist(activity, avatar, action)
                } else {
                    download(activity, avatar.thumb, avatar.idStr, action)
                }
        }
    }

    /**
     * Does the same per-type actions as the completed callback in download, but with messages for
     * a file already present and with no media-store insert and no download report.
     */
    private fun doExist(activity: Activity, avatar: Avatar, type: Int) {
        val file = getAvatarFile(avatar)
        when (type) {
            DOWNLOAD -> {
                ToastUtils.showShort("头像已存在")
            }
            SET_QQ -> {
                QQUtil.setAvatar(activity,file)
            }
            SET_WX -> {
                ToastUtils.showShort("头像保存在本地，快去微信设置吧")
            }
            SHARE_AVATAR -> {
                shareFile(activity,file)
            }
        }

    }

    fun shareSystem() {
        doDownloadAction(SHARE_AVATAR)
    }

    fun setToQQAvatar() {
        doDownloadAction(SET_QQ)
    }

    fun downloadAvatar() {
        doDownloadAction(DOWNLOAD)
    }

    /**
     * Shares through a content URI built by AppUtils.getUriForFile, not through the raw file path.
     */
    private fun shareFile(activity: Activity, file: File) {
        val builder = LocalShareHelper.getBuilder()
        builder.from(activity)
            .setFileType("image/jpg")
            .to(11)
            .addImageUri(AppUtils.getUriForFile(activity, file))
            .launch()
    }

    /**
     * A null id is never a favourite; otherwise the shared collected list is scanned for a
     * matching idStr.
     */
    fun isFav(id: String?): Boolean {
        return id != null && UserObservable.collectAvatars.any {
            it.idStr == id
        }

    }

    /**
     * Stops loadCollectedProfileAvatars from starting a second request while one is pending; it is
     * cleared on both success and failure.
     */
    private var isLoadingAvatar = false
    @SuppressLint("CheckResult")
    fun loadCollectedProfileAvatars() {
        val avatars = arrayListOf<Avatar>()
        // Fetches only while the shared list is empty and no load is running, so once the list has
        // filled, later calls do nothing.
        if (!isLoadingAvatar && UserObservable.collectAvatars.isEmpty()) {
            isLoadingAvatar = true
            UserObservable.loadProfileCollect(UserLoginManager.getUser().uid)
                .subscribe({
                    val list: List<Avatar>? =
                        Gson().fromJson(
                            it.get("avatar"),
                            object :
                                TypeToken<List<Avatar?>>() {}.type
                        )
                    // The parsed list goes to the view first and is then appended to the shared
                    // collectAvatars list that isFav reads.
                    avatars.addAll(list!!)
                    mvpView?.onProfileAvatarListResult(avatars)
                    UserObservable.collectAvatars.addAll(avatars)
                    isLoadingAvatar = false
                }, {
                    it.printStackTrace()
                    ToastUtils.showShort("数据加载失败")
                    isLoadingAvatar = false
                })
            if (UserObservable.collectAvatars.isNotEmpty()) {
                mvpView?.onProfileAvatarListResult(UserObservable.collectAvatars)
            }
        }
    }

    /**
     * Edits the shared list before the server call, so isFav reflects the change right away; new
     * favourites go to the front.
     */
    fun setFav(isFav: Boolean ) {
        mvpView?.selectAvatar?.let { avatar ->
            if (isFav ) {
                UserObservable.collectAvatars.add(0, avatar)
                UserObservable.postCollect(avatar.idStr, UserLoginManager.getUser().uid, "avatar").subscribe({
                    ToastUtils.showShort(if (it) "收藏成功" else "收藏失败")

                }, { ToastUtils.showShort("收藏失败") })
            } else {
                UserObservable.collectAvatars.remove(avatar)
                UserObservable.deleteCollect(
                    avatar.idStr,
                    UserLoginManager.getUser().uid, "avatar"
                )
                    .subscribe({
                    }, { it.printStackTrace() })
            }
        }

    }

    /**
     * Returns false when set_avatar_disable_all is "true", or when the app version equals
     * set_avatar_disable_version and the channel is in set_avatar_disable_channel, with quotes
     * stripped from both. For example, with version "\"2.1\"" and channels ["\"c1\""], app 2.1 on
     * channel c1 gives false, while 2.1 on c2 or 2.0 on c1 gives true.
     */
    fun enableSetAvatar(): Boolean {
        val remoteConfig = ConfigMapLoader.getInstance().responseMap
        val disableAll = TextUtils.equals("true", remoteConfig["set_avatar_disable_all"])
        val disableChannels =
            JsonUtils.getList(remoteConfig["set_avatar_disable_channel"])
        val disableVersion = remoteConfig["set_avatar_disable_version"]
        val curAppVer = AppUtils.getVersionName(mvpView as Context)
        val curChannel = AppUtils.getChannel(mvpView as Context)

        if (disableAll) {
            return false
        }
        if (disableVersion != null) {
            if (TextUtils.equals(curAppVer, disableVersion.replace("\"", ""))) {
                for (channel in disableChannels) {
                    if (TextUtils.equals(channel.replace("\"", ""), curChannel)) {
                        return false
                    }
                }
            }
        }
        return true
    }


    /**
     * Clears FileDownloader's stored task data when the view detaches.
     */
    override fun onDetachMvpView() {
        super.onDetachMvpView()
        FileDownloader.getImpl().clearAllTaskData();

    }
}
