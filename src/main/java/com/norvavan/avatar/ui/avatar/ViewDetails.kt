/*
 * View contract for avatar details. It exposes the selected avatar, which may be null, and its
 * host activity, and it receives callbacks for pending, progress, success and failure.
 */
package com.norvavan.avatar.ui.avatar

import androidx.fragment.app.FragmentActivity
import com.norvavan.avatar.greendao.Avatar
import com.norvavan.avatar.ui.navigation.ViewAvatar
import com.cherish.basekit.mvp.view.MvpView

interface ViewDetails : MvpView, ViewAvatar {

    val selectAvatar:Avatar?

    val activity:FragmentActivity

    fun onPendingDownload()
    fun onProgress(soFarBytes: Int, totalBytes: Int)
    fun onDownloadSuccess()

    fun onDownloadFailure()
}
