/*
 * The contract PresenterResult drives: first-page results, appended pages with a has-more flag,
 * and the paging offset.
 */
package com.norvavan.avatar.ui.avatar

import com.norvavan.avatar.greendao.Avatar
import com.cherish.basekit.mvp.view.MvpView

interface ViewResult : MvpView {
    fun onSearchResult(list: List<Avatar>)
    fun onMoreResult(hasMore:Boolean, list: List<Avatar>)
    val currentSkip: Int
}
