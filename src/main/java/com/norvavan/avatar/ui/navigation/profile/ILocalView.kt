/*
 * Callbacks through which the local-list presenter hands stored avatars or wallpapers to its view.
 */
package com.norvavan.avatar.ui.navigation.profile

import com.norvavan.avatar.greendao.Avatar
import com.norvavan.avatar.greendao.WallPaperEntity
import com.cherish.basekit.mvp.view.MvpView

interface ILocalView : MvpView {

    fun onAvatarListResult(result: List<Avatar>)

    fun onWallpaperListResult(result: List<WallPaperEntity>)

}
