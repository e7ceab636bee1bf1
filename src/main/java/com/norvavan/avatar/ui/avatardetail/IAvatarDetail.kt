/*
 * Lets the detail view report a selected avatar and its host activity, beyond what MvpView
 * declares.
 */
package com.norvavan.avatar.ui.avatardetail

import android.app.Activity

import com.norvavan.avatar.greendao.Avatar
import com.cherish.basekit.mvp.view.MvpView

interface IAvatarDetail : MvpView {
    val selectAvatar: Avatar?
    val activity : Activity?
}
