/*
 * Callbacks through which the result presenter reads the paging offset and delivers first-page,
 * next-page and failed-page outcomes.
 */
package com.norvavan.avatar.ui.wallpaperresult

import com.norvavan.avatar.greendao.WallPaperEntity
import com.cherish.basekit.mvp.view.MvpView

interface ResultView : MvpView {
    val currentSkip: Int

    fun onSearchResult(list: List<WallPaperEntity>)

    fun onMoreResult(hasMore: Boolean, list: List<WallPaperEntity>)

    fun onMoreResultFailed()
}
