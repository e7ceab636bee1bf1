package com.norvavan.avatar.ui

import com.cherish.basekit.mvp.presenter.MvpPresenter

/**
 * Presenter of the [ViewCustom] screens: they load nothing themselves, so it only takes part in
 * the attach and detach of the MVP base classes.
 */
class PresenterCustom : MvpPresenter<ViewCustom>()
