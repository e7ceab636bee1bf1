/*
 * Presenter for a wallpaper detail screen that saves, shares or applies the view's selected
 * wallpaper, and keeps its favourite state in step with the server. Each of those actions first
 * looks for a local copy through getWallPaperFile and calls download only when none exists. When a
 * download completes, a mode code chooses the follow-up: a toast, a share sheet, or setting the
 * desktop wallpaper. downloadDir is used as a plain string prefix, so init should run before any
 * download so that files land in the app cache. Favourites live in
 * UserObservable.collectWallPapers, which is changed locally first and then posted to the server.
 */
package com.norvavan.avatar.ui.wallpaper

import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import com.norvavan.avatar.ext.AlbumInsertUtils
import com.norvavan.avatar.ext.BitmapUtils
import com.norvavan.avatar.ext.ifNotNull
import com.norvavan.avatar.greendao.WallPaperEntity
import com.norvavan.avatar.model.observable.UserObservable
import com.norvavan.avatar.user.UserLoginManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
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
import java.io.IOException

class PresenterDetails : MvpPresenter<ViewDetails>() {

    /**
     * Read by loadProfileWallpaper to skip a load. It is reset to false when a load succeeds or
     * fails.
     */
    private var isLoadingWallpaper = false

    /**
     * Created on first use from the view's activity. The !! means that first use must happen while
     * a view is attached.
     */
    private val wpManager: WallpaperManager by lazy {
        WallpaperManager.getInstance(mvpView!!.activity)
    }

    /**
     * Uses the external cache when it exists, otherwise the internal cache. The trailing slash
     * matters because download joins downloadDir + name as strings, for example "/cache" +
     * "/ANTS/HDWallpapers/" + "profile_hd_wallpaper_42.jpg".
     */
    fun init(context: Context) {
        downloadDir = if (context.externalCacheDir != null && context.externalCacheDir!!.absolutePath != null) {
            context.externalCacheDir!!.absolutePath
        } else {
            context.cacheDir.absolutePath
        } + "/ANTS/HDWallpapers/"
    }

    /**
     * getWallPaperFile runs twice here, so the URI path is resolved twice.
     */
    fun checkExist(wallpaper: WallPaperEntity): Boolean {
        return getWallPaperFile(wallpaper).isFile && getWallPaperFile(wallpaper).exists()
    }

    /**
     * Prefers the real path behind the img URI, but only if that path resolves and the file
     * exists. Otherwise it falls back to profile_hd_wallpaper_<idStr>.jpg in downloadDir, which is
     * the same name download writes.
     */
    private fun getWallPaperFile(wallpaper: WallPaperEntity) =
        UriUtils.getRealPathFromUri(mvpView?.activity, Uri.parse(wallpaper.img)).takeIf {
            it != null && File(it).exists()
        }
            ?.let {
                File(UriUtils.getRealPathFromUri(mvpView?.activity, Uri.parse(wallpaper.img)))
            } ?: let {
            val name = "profile_hd_wallpaper_${wallpaper.idStr}.jpg"
            File(downloadDir, name)
        }

    /**
     * type selects what completed() does after saving: DOWNLOAD, SHARE_WALLPAPER or
     * SET_WALLPAPER_DESKTOP. Any other value only saves the file. Passing false to setPath marks
     * the path as a file rather than a folder.
     */
    fun download(
        url: String,
        id: String,
        type: Int
    ) {
        val name = "profile_hd_wallpaper_$id.jpg"
        val file = File(downloadDir, name)
        FileDownloader.getImpl().create(url).setPath(downloadDir + name, false)
            .setListener(object : FileDownloadListener() {
                override fun pending(
                    task: BaseDownloadTask?,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {
                    mvpView?.onPendingDownload()
                }

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    mvpView?.onProgress(soFarBytes, totalBytes)
                }

                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

                }

                // Steps run in this order: insert into the media store, run the mode-specific
                // action, report the download, then notify the view. The first two steps are
                // skipped if the activity is gone.
                override fun completed(task: BaseDownloadTask?) {
                    mvpView?.activity?.apply {
                        AlbumInsertUtils.insertImageToMediaStore(
                            this,
                            file.absolutePath,
                            System.currentTimeMillis()
                        )
                        when (type) {
                            DOWNLOAD -> ToastUtils.showShort("保存成功")
                            SHARE_WALLPAPER -> shareFile(file)
                            SET_WALLPAPER_DESKTOP -> {
                                // Decodes a sample near 720x1280 rather than the full image. A
                                // null result shows the failure toast instead of setting a
                                // wallpaper.
                                val bitmap = BitmapUtils.decodeSampledBitmapFromFile(
                                    file.absolutePath,
                                    720,
                                    1280
                                )
                                bitmap?.let { setDesktopWallpaper(it) }
                                    ?: ToastUtils.showShort("桌面壁纸设置失败")
                            }
                        }
                    }
                    // Reports the wallpaper id under the logged-in uid. A failure is only logged
                    // and does not affect the success callback.
                    if (UserLoginManager.isLogin()) {
                        UserObservable.postDownload(
                            id,
                            UserLoginManager.getUser().uid,
                            "wallpaper"
                        )
                            .subscribe({}, { LogUtils.e("postDownload-->$it") })
                    }
                    mvpView?.onDownloadSuccess()
                }

                // Shows a toast and tells the view the download failed. The paused and warn
                // callbacks do nothing.
                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    ToastUtils.showShort("保存失败")
                    mvpView?.onDownloadFailure()
                }

                override fun warn(task: BaseDownloadTask?) {

                }
            }).start()
    }


    /**
     * If a local copy already exists, only a toast is shown. Otherwise the wallpaper is downloaded
     * in DOWNLOAD mode.
     */
    fun downloadWallPaper() {
        mvpView?.activity.ifNotNull(mvpView?.selectWallPaper) { context, selectWallPaper ->
            if (checkExist(selectWallPaper)) {
                ToastUtils.showShort("壁纸已经存在")
            } else {
                downloadFile(context, selectWallPaper, DOWNLOAD)
            }
        }

    }

    /**
     * Shares an existing copy directly. Otherwise it downloads in SHARE_WALLPAPER mode, so
     * completed() shares the new file.
     */
    fun shareSystem() {
        mvpView?.activity.ifNotNull(mvpView?.selectWallPaper) { context, selectWallPaper ->
            if (checkExist(selectWallPaper)) {
                shareFile(getWallPaperFile(selectWallPaper))
            } else {
                downloadFile(context, selectWallPaper, SHARE_WALLPAPER)
            }
        }


    }

    /**
     * Loads an existing copy through Glide as a bitmap, without the 720x1280 sampling used after a
     * download.
     */
    fun setWallpaper() {
        mvpView?.activity.ifNotNull(mvpView?.selectWallPaper) { context, selectWallPaper ->
            if (checkExist(selectWallPaper)) {
                Glide.with(context).asBitmap().load(getWallPaperFile(selectWallPaper).absolutePath)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            setDesktopWallpaper(resource)
                        }
                    })
            } else {
                downloadFile(context, selectWallPaper, SET_WALLPAPER_DESKTOP)
            }


        }


    }

    /**
     * Passes img as the URL and idStr as the id, so the downloaded file name matches
     * getWallPaperFile's fallback.
     */
    private fun downloadFile(
        context: Activity,
        selectWallPaper: WallPaperEntity,
        style: Int
    ) {
        //保存到相册并更新到相册
        download(selectWallPaper.img, selectWallPaper.idStr, style)
    }

    /**
     * Shares the file as image/jpg through the content URI from AppUtils.getUriForFile. It does
     * nothing if the activity is gone.
     */
    private fun shareFile(file: File) {
        mvpView?.activity?.apply {
            LocalShareHelper.getBuilder()
                .from(this)
                .setFileType("image/jpg")
                .to(11)
                .addImageUri(AppUtils.getUriForFile(this, file))
                .launch()
        }
    }

    /**
     * true:表示自己收藏过了
     */
    fun isFav(id: String?): Boolean {
        // A null id is never a favourite. Otherwise any entry in the local favourites with the
        // same idStr counts.
        id ?: return false
        return UserObservable.collectWallPapers.filter {
            it.idStr == id
        }.any()
    }

    /**
     * The local favourites list changes at once, before the server answers, so isFav reflects the
     * change immediately. Adding a favourite shows a toast with the result, while a failed removal
     * is only logged.
     */
    fun setFav(isFav: Boolean) {
        mvpView?.selectWallPaper?.apply {
            if (isFav) {
                UserObservable.collectWallPapers.add(this)
                UserObservable.postCollect(
                    this.idStr,
                    UserLoginManager.getUser().uid,
                    "wallpaper"
                ).subscribe({
                    ToastUtils.showShort(if (it) "收藏成功" else "收藏失败")
                }, {
                    ToastUtils.showShort("收藏失败")
                })
            } else {
                UserObservable.collectWallPapers.remove(this)
                UserObservable.deleteCollect(
                    this.idStr,
                    UserLoginManager.getUser().uid,
                    "wallpaper"
                ).subscribe({}, { LogUtils.e("deleteCollect-->$it") })
            }
        }
    }

    /**
     * Default path, used until init replaces it with a cache folder.
     */
    private var downloadDir =
        Environment.getExternalStorageDirectory().absolutePath + "/ANTS/HDWallpapers/"

    /**
     * 设置桌面壁纸
     */
    internal fun setDesktopWallpaper(resource: Bitmap) {
        // Only an IOException is caught. On success it starts the home screen with NEW_TASK so the
        // user sees the new wallpaper.
        try {
            wpManager.setBitmap(resource)
            ToastUtils.showShort("桌面壁纸设置成功")
            val mHomeIntent = Intent(Intent.ACTION_MAIN)
            mHomeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            mHomeIntent.addCategory(Intent.CATEGORY_HOME)
            mvpView?.activity?.apply {
                startActivity(mHomeIntent)
            }
        } catch (e: IOException) {
            LogUtils.e("setDesktopWallpaper-->$e")
            ToastUtils.showShort("桌面壁纸设置失败")
        }
    }

    /**
     * Clears all FileDownloader task data when the view detaches.
     */
    override fun onDetachMvpView() {
        super.onDetachMvpView()
        FileDownloader.getImpl().clearAllTaskData()
    }

    /**
     * Runs only when the local favourites are empty and the flag is false. The uid!! means a user
     * must be logged in.
     */
    fun loadProfileWallpaper() {
        val tempWallpaper = ArrayList<WallPaperEntity>()
        if (!isLoadingWallpaper && UserObservable.collectWallPapers.isEmpty()) {
            UserObservable.loadProfileCollect(UserLoginManager.getUser().uid!!)
                .subscribe({
                    // Clears the list before adding the entries parsed from the response's
                    // "wallpaper" JSON array.
                    UserObservable.collectWallPapers.clear()
                    tempWallpaper.addAll(
                        Gson().fromJson<List<WallPaperEntity>>(it["wallpaper"],
                            object : TypeToken<List<WallPaperEntity>>() {

                            }.type)
                    )
                    isLoadingWallpaper = false
                    UserObservable.collectWallPapers.addAll(tempWallpaper)
                }, {
                    it.printStackTrace()
                    isLoadingWallpaper = false
                    ToastUtils.showShort("数据加载失败")
                })
        }
    }


    /**
     * Mode codes passed as download's type, used to choose the follow-up in completed().
     */
    companion object {
        const val DOWNLOAD = 1
        const val SHARE_WALLPAPER = 2
        const val SET_WALLPAPER_DESKTOP = 3
    }
}
