/*
 * Lets the detail presenter reach the host activity and the avatar on screen.
 */
package com.norvavan.avatar.ui.detail

import android.app.Activity
import com.norvavan.avatar.greendao.Avatar
import com.cherish.basekit.mvp.view.MvpView

interface IDetail : MvpView {

    val activity: Activity?

    val selectAvatar: Avatar?

}
