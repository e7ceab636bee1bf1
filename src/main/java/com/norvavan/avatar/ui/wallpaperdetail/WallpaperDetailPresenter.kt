/*
 * Downloads a selected wallpaper image into a fixed folder on external storage, then saves, shares
 * or applies it as the home-screen wallpaper. Each of the three user actions first checks for an
 * already-downloaded copy and, if none is found, asks for storage permission before calling
 * download. A type code is passed through download to the completion callback, which picks the
 * follow-up step. State comes from the attached view's activity and selected wallpaper; favourites
 * are stored through DaoUtils, and detaching the view clears the downloader's task data.
 */
package com.norvavan.avatar.ui.wallpaperdetail

import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment

import com.ixdetro.adsdk.utils.PermissionUtils
import com.ixdetro.adsdk.utils.ScreenUtils
import com.norvavan.avatar.db.DaoUtils
import com.norvavan.avatar.ext.DialogUtils
import com.norvavan.avatar.ext.ifNotNull
import com.norvavan.avatar.greendao.WallPaperEntity
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.AlbumNotifyUtils
import com.cherish.basekit.utils.AppUtils
import com.cherish.basekit.utils.LocalShareHelper
import com.cherish.basekit.utils.LogUtils
import com.cherish.basekit.utils.ToastUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader

import java.io.File
import java.io.IOException

class WallpaperDetailPresenter : MvpPresenter<IWallpaperDetail>() {
    /**
     * Created on first use inside setDesktopWallpaper, so the view must be attached with an
     * activity at that moment.
     */
    private val wpManager: WallpaperManager by lazy {
        WallpaperManager.getInstance(mvpView.activity)
    }
    /**
     * download and getWallPaperFile build the same "profile_hd_wallpaper_<id>.jpg" name in this
     * folder, which lets checkExist find a file downloaded earlier when the id equals the
     * wallpaper's idStr.
     */
    private val downloadDir =
        Environment.getExternalStorageDirectory().absolutePath + "/ANTS/HDWallpapers/"

    /**
     * Type codes that are passed to download and matched in its completed callback to pick the
     * follow-up step.
     */
    companion object {
        const val DOWNLOAD = 1
        const val SHARE_WALLPAPER = 2
        const val SET_WALLPAPER_DESKTOP = 3
    }

    /**
     * Returns true only when the target path is an existing regular file; a directory at that path
     * counts as not downloaded.
     */
    internal fun checkExist(wallpaper: WallPaperEntity): Boolean {
        return getWallPaperFile(wallpaper).isFile && getWallPaperFile(wallpaper).exists()
    }

    internal fun getWallPaperFile(wallpaper: WallPaperEntity): File {
        val fileName = "profile_hd_wallpaper_${wallpaper.idStr}.jpg"
        return File(downloadDir, fileName)
    }

    /**
     * Starts an asynchronous download to downloadDir; nothing further happens until the listener
     * fires, and the type argument decides the follow-up step.
     */
    fun download(url: String, id: String, type: Int) {
        val fileName = "profile_hd_wallpaper_$id.jpg"
        val file = File(downloadDir, fileName)
        // The false argument to setPath marks downloadDir plus fileName as the full file path
        // rather than a directory.
        FileDownloader.getImpl()
            .create(url)
            .setPath(downloadDir + fileName, false)
            .setListener(object : FileDownloadListener() {
                override fun completed(task: BaseDownloadTask?) {
                    // If the view has detached before the download finishes, the activity is null
                    // and the media-store insert, toast, share and wallpaper step are all skipped.
                    mvpView?.activity?.let { activity ->
                        AlbumNotifyUtils.insertImageToMediaStore(
                            activity,
                            file.absolutePath,
                            System.currentTimeMillis(),
                            720,
                            1280
                        )
                        // A type other than the three constants gets the media-store insert only,
                        // with no toast or further action.
                        when (type) {
                            DOWNLOAD -> {
                                ToastUtils.showShort("保存成功")
                            }
                            SHARE_WALLPAPER -> {
                                shareFile(file)
                            }
                            SET_WALLPAPER_DESKTOP -> {
                                // decodeFile returns null for an unreadable or incomplete file,
                                // which leads to the failure toast instead of setting the
                                // wallpaper.
                                BitmapFactory.decodeFile(file.absolutePath)?.let {
                                    setDesktopWallpaper(it)
                                } ?: ToastUtils.showShort("设置失败，请清除缓存后重新设置")
                            }
                        }
                    }
                }

                // Shows the same failure toast for every type, including share and set-wallpaper
                // requests.
                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    ToastUtils.showShort("保存失败")
                }

                // Warn, pending, progress and paused are left empty, so no progress reaches the
                // view.
                override fun warn(task: BaseDownloadTask?) {
                }

                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

            }).start()
    }

    /**
     * Reports an existing file with a toast; otherwise it requests storage permission and
     * downloads with the DOWNLOAD type only once permission is granted.
     */
    fun downloadWallPaper() {
        mvpView?.activity.ifNotNull(mvpView?.selectWallPaper) { activity, wallpaper ->
            if (checkExist(wallpaper)) {
                ToastUtils.showShort("壁纸已经存在")
            } else {
                // The rationale dialog is shown before the system prompt, and theme turns the
                // permission activity translucent.
                PermissionUtils.permission("android.permission-group.STORAGE")
                    .rationale { shouldRequest -> DialogUtils.showRationaleDialog(activity, shouldRequest) }
                    .callback(object : PermissionUtils.FullCallback {
                        override fun onGranted(permissionsGranted: MutableList<String>) {
                            download(wallpaper.img, wallpaper.idStr, DOWNLOAD)
                        }

                        override fun onDenied(
                            permissionsDeniedForever: MutableList<String>,
                            permissionsDenied: MutableList<String>
                        ) {
                            // A denial that is not permanent does nothing, so the user can tap
                            // again; a permanent one sends the user toward app settings.
                            if (permissionsDeniedForever.isNotEmpty()) {
                                DialogUtils.showOpenAppSettingDialog(activity)
                            }
                        }
                    })
                    .theme { activity -> ScreenUtils.convertActivityToTranslucent(activity) }
                    .request()
            }
        }
    }

    /**
     * Shares a file that already exists at once, without a permission request; otherwise it
     * downloads with SHARE_WALLPAPER, and completed shares the result.
     */
    fun shareSystem() {
        mvpView?.activity.ifNotNull(mvpView?.selectWallPaper) { activity, wallpaper ->
            if (checkExist(wallpaper)) {
                shareFile(getWallPaperFile(wallpaper))
            } else {
                PermissionUtils.permission("android.permission-group.STORAGE")
                    .rationale { shouldRequest -> DialogUtils.showRationaleDialog(activity, shouldRequest) }
                    .callback(object : PermissionUtils.FullCallback {
                        override fun onGranted(permissionsGranted: MutableList<String>) {
                            download(wallpaper.img, wallpaper.idStr, SHARE_WALLPAPER)
                        }

                        override fun onDenied(
                            permissionsDeniedForever: MutableList<String>,
                            permissionsDenied: MutableList<String>
                        ) {
                            if (permissionsDeniedForever.isNotEmpty()) {
                                DialogUtils.showOpenAppSettingDialog(activity)
                            }
                        }
                    })
                    .theme { activity -> ScreenUtils.convertActivityToTranslucent(activity) }
                    .request()
            }
        }
    }

    /**
     * Decodes and applies an existing file at once; otherwise it downloads with
     * SET_WALLPAPER_DESKTOP, and completed applies the result.
     */
    fun setWallpaper() {
        mvpView?.activity.ifNotNull(mvpView?.selectWallPaper) { activity, wallpaper ->
            if (checkExist(wallpaper)) {
                BitmapFactory.decodeFile(getWallPaperFile(wallpaper).absolutePath)?.let {
                    setDesktopWallpaper(it)
                } ?: ToastUtils.showShort("设置失败，请清除缓存后重新设置")
            } else {
                PermissionUtils.permission("android.permission-group.STORAGE")
                    .rationale { shouldRequest -> DialogUtils.showRationaleDialog(activity, shouldRequest) }
                    .callback(object : PermissionUtils.FullCallback {
                        override fun onGranted(permissionsGranted: MutableList<String>) {
                            download(wallpaper.img, wallpaper.idStr, SET_WALLPAPER_DESKTOP)
                        }

                        override fun onDenied(
                            permissionsDeniedForever: MutableList<String>,
                            permissionsDenied: MutableList<String>
                        ) {
                            if (permissionsDeniedForever.isNotEmpty()) {
                                DialogUtils.showOpenAppSettingDialog(activity)
                            }
                        }
                    })
                    .theme { activity -> ScreenUtils.convertActivityToTranslucent(activity) }
                    .request()
            }
        }
    }

    /**
     * Turns the file into a content Uri through AppUtils and launches the share helper with a JPEG
     * file type; it does nothing while no activity is attached.
     */
    internal fun shareFile(file: File) {
        mvpView?.activity?.let {
            val builder = LocalShareHelper.getBuilder()
            builder.from(it)
                .setFileType("image/jpg")
                .to(11)
                .addImageUri(AppUtils.getUriForFile(it, file))
                .launch()
        }
    }

    /**
     * A null id gives null, and null == true is false; a non-null id is a favourite only when the
     * lookup returns a non-empty result.
     */
    fun isFav(id: String?) =
        id?.let { DaoUtils.getWallPaperManager().findByIdStr(id)?.isNotEmpty() } == true

    fun setFav(isFav: Boolean) {
        // Returns without touching the database when no wallpaper is selected.
        val select = mvpView?.selectWallPaper ?: return
        if (isFav) {
            DaoUtils.getWallPaperManager().insertObject(select)
        } else {
            DaoUtils.getWallPaperManager().deleteObject(select)
        }
    }

    /**
     * 设置桌面壁纸
     */
    internal fun setDesktopWallpaper(resource: Bitmap) {
        // The home-screen intent is started only after setBitmap succeeds, since an exception
        // skips the rest of the block.
        try {
            wpManager.setBitmap(resource)
            ToastUtils.showShort("桌面壁纸设置成功")

            val intent = Intent(Intent.ACTION_MAIN)
            // FLAG_ACTIVITY_NEW_TASK lets the launcher open as its own task on top of this app.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addCategory(Intent.CATEGORY_HOME)
            mvpView?.activity?.startActivity(intent)
        } catch (e: IOException) {
            LogUtils.e("setDesktopWallpaper-->$e")
            ToastUtils.showShort("桌面壁纸设置失败")
        }
    }

    /**
     * clearAllTaskData runs on the shared FileDownloader instance, so its task data goes away once
     * this view detaches.
     */
    override fun onDetachMvpView() {
        super.onDetachMvpView()
        //销毁资源
        FileDownloader.getImpl().clearAllTaskData()
    }
}
