/*
 * Callbacks PresenterLogout uses to report how a logout request ended.
 */
package com.norvavan.avatar.ui.logout

import com.cherish.basekit.mvp.view.MvpView

interface ViewLogout : MvpView {

    fun onLogoutFailure()

    fun onLogoutSuccess()

}
