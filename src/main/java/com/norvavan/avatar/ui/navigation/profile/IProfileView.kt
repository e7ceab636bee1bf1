/*
 * Empty view contract for the profile tab page and its presenter.
 */
package com.norvavan.avatar.ui.navigation.profile

import com.cherish.basekit.mvp.view.MvpView

interface IProfileView : MvpView {
}
