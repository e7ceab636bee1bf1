/*
 * View contract for PresenterSearch: it opens results for a key and shows history and hot tags.
 */
package com.norvavan.avatar.ui.wallpaper

import com.cherish.basekit.mvp.view.MvpView

interface ViewSearch : MvpView {
    fun startResult(key: String)
    fun onRefreshHistory(historyList: List<String>)
    fun onRefreshHotTag(hotTagList: List<String>)
}
