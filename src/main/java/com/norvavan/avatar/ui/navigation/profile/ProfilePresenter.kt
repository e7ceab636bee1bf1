/*
 * Presenter for the profile page; it holds no state or behaviour.
 */
package com.norvavan.avatar.ui.navigation.profile

import com.cherish.basekit.mvp.presenter.MvpPresenter

class ProfilePresenter : MvpPresenter<IProfileView>() {
}
