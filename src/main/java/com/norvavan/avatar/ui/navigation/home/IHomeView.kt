/*
 * Declares the home screen's view contract, which adds nothing to MvpView.
 */
package com.norvavan.avatar.ui.navigation.home

import com.cherish.basekit.mvp.view.MvpView

interface IHomeView : MvpView {
}
