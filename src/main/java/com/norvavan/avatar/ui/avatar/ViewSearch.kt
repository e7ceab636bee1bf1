/*
 * Callbacks PresenterSearch uses to show the saved history and to open results for a keyword.
 */
package com.norvavan.avatar.ui.avatar

import com.cherish.basekit.mvp.view.MvpView

interface ViewSearch : MvpView {
    fun onRefreshHistory(list:List<String>)
    fun onRefreshHotTag(list:List<String>)
    fun startResult(keyword:String)
}
