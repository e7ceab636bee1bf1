/*
 * Callbacks the search presenter uses to push history and hot tags and to open results.
 */
package com.norvavan.avatar.ui.search

import com.cherish.basekit.mvp.view.MvpView

interface SearchView : MvpView {
    fun onRefreshHistory(list: List<String>)
    fun onRefreshHotTag(list: List<String>)
    fun startResult(string: String)
}
