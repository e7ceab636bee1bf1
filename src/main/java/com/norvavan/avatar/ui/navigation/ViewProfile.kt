/*
 * View callbacks for a login with nickname and avatar, for logout, and for a bind status.
 */
package com.norvavan.avatar.ui.navigation

import com.norvavan.avatar.bean.BindStatus
import com.cherish.basekit.mvp.view.MvpView

interface ViewProfile: MvpView {

    fun onLoginSuccess(nickName:String,avatar:String)

    fun onLogOut()

    fun onBindStatus(bindStatus:BindStatus)

}
