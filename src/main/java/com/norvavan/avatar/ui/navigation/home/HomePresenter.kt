/*
 * Binds the home presenter to IHomeView and adds no behavior beyond MvpPresenter.
 */
package com.norvavan.avatar.ui.navigation.home

import com.cherish.basekit.mvp.presenter.MvpPresenter

class HomePresenter : MvpPresenter<IHomeView>() {
}
