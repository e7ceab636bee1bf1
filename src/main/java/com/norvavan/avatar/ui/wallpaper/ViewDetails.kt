/*
 * View contract for a detail screen that downloads the selected wallpaper, receiving pending,
 * byte-progress, success and failure callbacks and supplying its activity.
 */
package com.norvavan.avatar.ui.wallpaper

import android.app.Activity
import com.norvavan.avatar.greendao.WallPaperEntity
import com.cherish.basekit.mvp.view.MvpView

interface ViewDetails: MvpView {
    fun onPendingDownload()
    fun onProgress(soFarBytes: Int, totalBytes: Int)
    fun onDownloadSuccess()
    fun onDownloadFailure()
    val selectWallPaper: WallPaperEntity?
    val activity:Activity?
}
