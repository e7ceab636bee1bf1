/*
 * Loads every saved avatar or wallpaper from the local database for the local-list view. Each
 * getter reads the whole table and reverses the order the query returns. It always delivers a
 * list, which is empty when nothing is stored, so the view can end its refresh. A flag per type is
 * set while a query runs and is cleared when the call returns.
 */
package com.norvavan.avatar.ui.navigation.profile

import com.norvavan.avatar.db.DaoUtils
import com.norvavan.avatar.greendao.Avatar
import com.norvavan.avatar.greendao.WallPaperEntity
import com.cherish.basekit.mvp.presenter.MvpPresenter

class LocalPresenter : MvpPresenter<ILocalView>() {

    private var isLoadingAvatar = false
    private var isLoadingWallpaper = false

    fun getAllProfileAvatars() {
        val arrayList = ArrayList<Avatar>()
        if (!isLoadingAvatar) {
            isLoadingAvatar = true
            val avatars = DaoUtils.getAvatarManager().QueryAll(Avatar::class.java)
            if (avatars != null && !avatars.isNullOrEmpty()) {
                arrayList.addAll(avatars.asReversed())
            }
            // When mvpView is null the result is dropped and no callback runs.
            mvpView?.onAvatarListResult(arrayList)
        }
        isLoadingAvatar = false
    }

    fun getAllProfileWallpaper() {
        val arrayList = ArrayList<WallPaperEntity>()
        if (!isLoadingWallpaper) {
            isLoadingWallpaper = true
            val wallpapers = DaoUtils.getWallPaperManager().QueryAll(WallPaperEntity::class.java)
            if (wallpapers != null && !wallpapers.isNullOrEmpty()) {
                arrayList.addAll(wallpapers.asReversed())
            }
            mvpView?.onWallpaperListResult(arrayList)
        }
        isLoadingWallpaper = false
    }
}
