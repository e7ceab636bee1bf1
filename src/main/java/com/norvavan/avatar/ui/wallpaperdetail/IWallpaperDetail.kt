/*
 * View contract that lets the wallpaper detail presenter read the wallpaper on screen and its host
 * activity.
 */
package com.norvavan.avatar.ui.wallpaperdetail

import android.app.Activity

import com.norvavan.avatar.greendao.WallPaperEntity
import com.cherish.basekit.mvp.view.MvpView

interface IWallpaperDetail : MvpView{
    val selectWallPaper: WallPaperEntity?
    val activity: Activity?
}
