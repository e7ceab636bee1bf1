/*
 * Receives a list of wallpaper entities, or a signal that the wallpaper list sync failed.
 */
package com.norvavan.avatar.ui.navigation

import com.norvavan.avatar.greendao.WallPaperEntity

interface ViewWallpaper {

    fun onProfileWallpaperListResult(result:List<WallPaperEntity>)

    fun onWallpaperListSyncFailed()

}
