/*
 * Combines the avatar and wallpaper callbacks with sync progress reports and successful sync
 * results. Each success result carries the synced list and a change count.
 */
package com.norvavan.avatar.ui.navigation

import com.norvavan.avatar.greendao.Avatar
import com.norvavan.avatar.greendao.WallPaperEntity
import com.cherish.basekit.mvp.view.MvpView

interface ViewLocal : MvpView,ViewAvatar,ViewWallpaper {

    fun onSyncProgress(percent:Int)

    fun onAvatarListSyncedSuccess(result:List<Avatar>,changeSize:Int)

    fun onWallpaperListSyncSuccess(result:List<WallPaperEntity>,changeSize:Int)

}
