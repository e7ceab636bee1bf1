/*
 * Loads, syncs and deletes a user's collected and downloaded avatars and wallpapers, and hands
 * each result list to the attached view. Collected items come from a remote call and are kept in
 * UserObservable's shared collect lists, so later requests can be served from them. The download
 * sync compares server history with a caller's local list by idStr. Ids found only locally are
 * posted back to the server, and ids found only on the server are fetched as files into folders
 * under the external cache directory. Local lists are rebuilt by scanning those folders, newest
 * file first, and turning each file into a content Uri.
 */
package com.norvavan.avatar.ui.navigation

import android.content.Context
import android.net.Uri

import androidx.fragment.app.Fragment

import com.norvavan.avatar.greendao.Avatar
import com.norvavan.avatar.greendao.WallPaperEntity
import com.norvavan.avatar.model.observable.UserObservable
import com.norvavan.avatar.user.UserLoginManager
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.ToastUtils
import com.cherish.basekit.utils.UriUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File
import java.util.Arrays
import java.util.Comparator

class PresenterLocal : MvpPresenter<ViewLocal>() {

    /**
     * Busy flags, one per remote load. Each is set before its request and cleared in both the
     * success and error handlers, so a second call made while a request is pending skips the
     * fetch.
     */
    private var isLoadingCollect = false
    private var isLoadingWallpaper = false
    private var isLoadingAvatar = false

    /**
     * A code of 0 selects avatars and any other value selects wallpapers. A remote fetch runs only
     * when no collect load is pending and the cached avatar list is empty. Afterwards, a non-empty
     * avatar cache is pushed to the view straight from UserObservable.
     */
    fun getCollectedProfile(code: Int) {
        val mAvatarList = ArrayList<Avatar>()
        val mWallpaperList = ArrayList<WallPaperEntity>()

        if (!isLoadingCollect && UserObservable.collectAvatars.isEmpty()) {
            isLoadingCollect = true

            UserObservable.loadProfileCollect(UserLoginManager.getUser().uid)
                .subscribe({
                    // The TypeToken keeps the generic element type, so Gson turns the "avatar"
                    // element into a typed list; the cast relies on that.
                    mAvatarList.addAll(Gson().fromJson(
                            it.get("avatar"), object : TypeToken<List<Avatar>>() {}.type
                    ) as List<Avatar>)
                    mWallpaperList.addAll(Gson().fromJson(
                            it.get("wallpaper"), object : TypeToken<List<WallPaperEntity>>() {}.type
                    ) as List<WallPaperEntity>)

                    if (code == 0) mvpView?.onProfileAvatarListResult(mAvatarList)
                    else mvpView?.onProfileWallpaperListResult(mWallpaperList)

                    // Fetched lists fill the shared cache, so later calls are served from it until
                    // it is emptied. The wallpapers replace the cached ones, since a fetch also
                    // runs while only wallpapers are cached.
                    UserObservable.collectAvatars.addAll(mAvatarList)
                    UserObservable.collectWallPapers.clear()
                    UserObservable.collectWallPapers.addAll(mWallpaperList)

                    isLoadingCollect = false
                }, {
                    it.printStackTrace()
                    ToastUtils.showShort("数据加载失败")
                    isLoadingCollect = false
                })
        }

        // This check looks at the avatar cache even for a wallpaper request. Cached wallpapers are
        // therefore reported only while cached avatars exist.
        if (UserObservable.collectAvatars.isNotEmpty()) {
            if (code == 0) mvpView?.onProfileAvatarListResult(UserObservable.collectAvatars)
            else mvpView?.onProfileWallpaperListResult(UserObservable.collectWallPapers)
        }
    }


    /**
     * Two-way sync of the wallpaper download history. For example, with server ids {a, b} and
     * local ids {b, c}: a is downloaded, c is posted to the server, and localList ends as {b, c,
     * a}.
     */
    fun getWebDownloadWallpaper(context: Context, localList: MutableList<WallPaperEntity>) {
        val mList = ArrayList<WallPaperEntity>()

        if (!isLoadingWallpaper) {
            isLoadingWallpaper = true
            // Results are observed on the main thread, so the view callbacks and the changes to
            // localList happen there.
            UserObservable.loadProfileDownload(UserLoginManager.getUser().uid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mList.addAll(Gson().fromJson(
                            it.get("wallpaper"), object : TypeToken<List<WallPaperEntity>>() {}.type
                    ) as List<WallPaperEntity>)

                    val list = ArrayList<WallPaperEntity>()
                    mList.forEach { item -> if (localList.none { it.idStr.equals(item.idStr) }) list.add(item) }

                    val uploadList = ArrayList<String>()
                    localList.forEach { item ->
                        if (mList.none { it.idStr.equals(item.idStr) })
                            uploadList.add(item.idStr)
                    }

                    // The flag 1 makes pushDownload tag these ids as "wallpaper".
                    if (uploadList.isNotEmpty()) pushDownload(uploadList, 1)
                    // New entries join localList before their downloads start. downloadWallpapers
                    // later removes any entry whose download fails from this same list.
                    localList.addAll(list)

                    // The upload count is passed on and added into the total reported when the
                    // sync ends.
                    downloadWallpapers(context, list, localList, uploadList.size)

                    isLoadingWallpaper = false
                }, {
                    it.printStackTrace()
                    isLoadingWallpaper = false

                    mvpView?.onWallpaperListSyncFailed()
            })
        }
    }

    /**
     * Joins the ids with commas, for example ["a", "b", "c"] becomes "a,b,c". Passing 0 for i tags
     * them "avatar" and any other value tags them "wallpaper". The count toast appears only when
     * the server call emits true.
     */
    fun pushDownload(idList: List<String>, i: Int) {
        val builder = StringBuilder()
        idList.forEachIndexed { index, s ->
            if (index != 0) builder.append(",")
            builder.append(s)
        }
        UserObservable.postDownload(builder.toString(), UserLoginManager.getUser().uid, if (i == 0) "avatar" else "wallpaper")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it) ToastUtils.showShort("${idList.size}条数据已上传")
            }, { it.printStackTrace() })
    }


    /**
     * Same merge as getWebDownloadWallpaper but on the "avatar" element. Local-only ids are posted
     * with flag 0, and new avatars are fetched by downloadAvatar.
     */
    fun getWebDownloadAvatar(context: Context, localList: MutableList<Avatar>) {
        val mList = ArrayList<Avatar>()

        if (!isLoadingAvatar) {
            isLoadingAvatar = true
            UserObservable.loadProfileDownload(UserLoginManager.getUser().uid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mList.addAll(Gson().fromJson(
                            it.get("avatar"), object : TypeToken<List<Avatar>>() {}.type
                    ) as List<Avatar>)

                    val list = ArrayList<Avatar>()
                    mList.forEach { item -> if (localList.none { it.idStr.equals(item.idStr) }) list.add(item) }

                    val uploadList = ArrayList<String>()
                    localList.forEach { item -> if (mList.none { it.idStr.equals(item.idStr) }) uploadList.add(item.idStr) }

                    if (uploadList.isNotEmpty()) pushDownload(uploadList,0)
                    localList.addAll(list)

                    downloadAvatar(context, list, localList, uploadList.size)

                    isLoadingAvatar = false
                }, {
                    it.printStackTrace()
                    isLoadingAvatar = false

                    mvpView?.onAvatarListSyncFailed()
                })
        }
    }

    /**
     * Scans the folder that downloadWallpapers writes into.
     */
    fun getDownloadedLocalWallpaper(context: Context) {
        val filePath = StringBuilder()
                .append(context.externalCacheDir?.absolutePath)
                .append("/ANTS/HDWallpapers/").toString()
        loadLocalWallpaper(File(filePath), context)
    }

    /**
     * Scans the folder that downloadAvatar writes into.
     */
    fun getDownloadedLocalAvatar(context: Context) {
        val filePath = StringBuilder()
                .append(context.externalCacheDir?.absolutePath)
                .append("/ANTS/Avatars/").toString()
        loadLocalAvatars(File(filePath), context)
    }


    /**
     * Each file becomes an Avatar whose thumb is the file's content Uri. Its idStr is the file
     * name with the download prefix and ".jpg" stripped, so "profile_750x750_123.jpg" gives "123".
     * Files without a content Uri are skipped. A missing folder still reports an empty list to the
     * view.
     */
    fun loadLocalAvatars(dir: File, context: Context) {
        val list = ArrayList<Avatar>()

        if (dir.exists()) {
            val files = dir.listFiles()
            sortFiles(files)

            files.forEach {
                UriUtils.getImageContentUri(context, it)?.let { uri ->
                    val avatar = Avatar()
                    avatar.thumb = uri.toString()
                    avatar.idStr = it.name.removePrefix("profile_750x750_").removeSuffix(".jpg")
                    avatar.flagIsAd = false

                    list.add(avatar)
                }
            }
        }

        mvpView?.onProfileAvatarListResult(list)
    }



    /**
     * Wallpaper counterpart of loadLocalAvatars. Both thumb and img point at the same content Uri,
     * and "profile_hd_wallpaper_77.jpg" yields idStr "77".
     */
    fun loadLocalWallpaper(dir: File, context: Context) {
        val list = ArrayList<WallPaperEntity>()

        if (dir.exists()) {
            val files = dir.listFiles()
            sortFiles(files)

            files.forEach {
                UriUtils.getImageContentUri(context, it)?.let { uri ->
                    val entity = WallPaperEntity()
                    entity.idStr = it.name.removePrefix("profile_hd_wallpaper_").removeSuffix(".jpg")
                    entity.thumb = uri.toString()
                    entity.img = uri.toString()

                    list.add(entity)
                }
            }
        }

        mvpView?.onProfileWallpaperListResult(list)
    }

    /**
     * Reuses the avatar loader on the Diy folder. File names there lose the avatar prefix only if
     * they carry it, and the result reaches the view as an avatar list.
     */
    fun getAllProfileDiy(context: Context) {
        val filePath = StringBuilder()
                .append(context.externalCacheDir?.absolutePath)
                .append("/ANTS/Diy/").toString()
        loadLocalAvatars(File(filePath),context)
    }

    /**
     * Resolves the Uri to a file path through the view's activity, so mvpView must be a Fragment
     * or the cast throws. The local file is deleted first. The server record is removed only for a
     * logged-in user.
     */
    fun deleteProfileDownload(fileUri: String, sid: String, code: Int) {
        val type = if (code == 0) "avatar" else "wallpaper"

        val avatarPath = UriUtils.getRealPathFromUri((mvpView as Fragment).activity, Uri.parse(fileUri))
        val file = File(avatarPath)
        if (file.exists()) file.delete()

        if (UserLoginManager.isLogin()) {
            UserObservable.deleteDownload(sid, UserLoginManager.getUser().uid, type).subscribe({}, { it.printStackTrace() })
        }
    }

    /**
     * The first cached item with a matching idStr leaves the shared collect list before the server
     * call is made. The cache therefore changes whatever the request's outcome.
     */
    fun deleteProfileCollect(sid: String, code: Int) {
        val type = if (code == 0) {
            val item = UserObservable.collectAvatars.firstOrNull { it.idStr.equals(sid) }
            item?.let { UserObservable.collectAvatars.remove(it) }
            "avatar"
        } else {
            val item = UserObservable.collectWallPapers.firstOrNull { it.idStr.equals(sid) }
            item?.let { UserObservable.collectWallPapers.remove(it) }
            "wallpaper"
        }
        UserObservable.deleteCollect(sid, UserLoginManager.getUser().uid, type).subscribe({}, { it.printStackTrace() })
    }

    /**
     * Sorts the array in place by lastModified, newest first. For times 100 and 200 the diff is
     * -100, which maps to 1, so the file at 200 comes first. Mapping the diff to -1, 0 or 1 keeps
     * a large Long difference from being truncated to an Int of the wrong sign.
     */
    fun sortFiles(files: Array<File>) {
        // Newest files first
        Arrays.sort(files, object : Comparator<File> {
            override fun compare(f1: File, f2: File): Int {
                val diff = f1.lastModified() - f2.lastModified()
                return when {
                    diff > 0 -> -1
                    diff == 0L -> 0
                    else -> 1
                }
            }

            override fun equals(obj: Any?): Boolean {
                return true
            }
        })
    }

    /**
     * Starts one download per entry, from its img URL to
     * HDWallpapers/profile_hd_wallpaper_<idStr>.jpg. Both listener callbacks share the counters,
     * and the sync ends when successes plus errors equal size. Progress is an integer percent of
     * successes: with 3 entries, 2 completions give 2 * 100 / 3 = 66. The count reported at the
     * end is size plus uploadSize.
     */
    fun downloadWallpapers(context: Context, downloadList: List<WallPaperEntity>, resultList: MutableList<WallPaperEntity>, uploadSize: Int) {
        val size = downloadList.size
        var downloadedSize = 0
        var errorSize = 0
        // Nothing to fetch: the sync ends at once.
        if (size == 0) mvpView?.onWallpaperListSyncSuccess(resultList, size + uploadSize)

        val filePath = StringBuilder()
                .append(context.externalCacheDir?.absolutePath)
                .append("/ANTS/HDWallpapers/").toString()

        downloadList.forEach {
            val fileName = "profile_hd_wallpaper_" + it.idStr + ".jpg"
            val path = filePath + fileName
            // In FileDownloader, the false passed to setPath makes path the target file rather
            // than a folder.
            FileDownloader.getImpl()
                    .create(it.img)
                    .setPath(path, false)
                    .setListener(object : FileDownloadSampleListener() {
                        override fun completed(task: BaseDownloadTask?) {
                            super.completed(task)
                            downloadedSize ++
                            mvpView?.onSyncProgress(downloadedSize * 100 / size)
                            if (downloadedSize + errorSize == size) mvpView?.onWallpaperListSyncSuccess(resultList, size + uploadSize)
                        }

                        override fun error(task: BaseDownloadTask?, e: Throwable?) {
                            super.error(task, e)
                            // The failed entry is dropped from resultList, which is the caller's
                            // local list, before the final check.
                            resultList.remove(it)
                            errorSize ++
                            if (downloadedSize + errorSize == size) mvpView?.onWallpaperListSyncSuccess(resultList, size + uploadSize)
                        }
                    }).start()
        }
    }



    /**
     * Avatar counterpart of downloadWallpapers. It fetches each thumb URL to
     * Avatars/profile_750x750_<idStr>.jpg. The reported count is the successes so far plus
     * uploadSize, which is just uploadSize when nothing needs fetching.
     */
    fun downloadAvatar(context: Context, downloadList: List<Avatar>, resultList: MutableList<Avatar>, uploadSize: Int) {
        val size = downloadList.size
        var downloadedSize = 0
        var errorSize = 0
        if (size == 0) mvpView?.onAvatarListSyncedSuccess(resultList, downloadedSize + uploadSize)

        val filePath = StringBuilder()
                .append(context.externalCacheDir?.absolutePath)
                .append("/ANTS/Avatars/").toString()

        downloadList.forEach {
            val fileName = "profile_750x750_" + it.idStr + ".jpg"
            val path = filePath + fileName
            FileDownloader.getImpl()
                    .create(it.thumb)
                    .setPath(path, false)
                    .setListener(object : FileDownloadSampleListener() {
                        override fun completed(task: BaseDownloadTask?) {
                            super.completed(task)
                            downloadedSize ++
                            mvpView?.onSyncProgress(downloadedSize * 100 / size)
                            if (downloadedSize + errorSize == size) mvpView?.onAvatarListSyncedSuccess(resultList,downloadedSize + uploadSize)
                        }

                        override fun error(task: BaseDownloadTask?, e: Throwable?) {
                            super.error(task, e)
                            // A failed avatar leaves resultList, so the final list holds only
                            // entries whose files exist.
                            resultList.remove(it)
                            errorSize ++
                            if (downloadedSize + errorSize == size) mvpView?.onAvatarListSyncedSuccess(resultList,downloadedSize + uploadSize)
                        }
                    }).start()
        }
    }

}
