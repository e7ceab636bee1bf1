package com.norvavan.avatar.ui

import com.cherish.basekit.mvp.view.MvpView

/**
 * View of the screens that only host other screens (tab containers, list hosts) and need no
 * callbacks of their own.
 */
interface ViewCustom : MvpView
