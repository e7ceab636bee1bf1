/*
 * View contract fed by PresenterResult. It supplies currentSkip as the next offset and receives
 * first results, further pages with hasMore, and load-more failures.
 */
package com.norvavan.avatar.ui.wallpaper

import com.norvavan.avatar.greendao.WallPaperEntity
import com.cherish.basekit.mvp.view.MvpView

interface ViewResult : MvpView {
    fun onSearchResult(wallpaperList: List<WallPaperEntity>)
    val currentSkip: Int
    fun onMoreResult(hasMore: Boolean, wallpaperList: List<WallPaperEntity>)
    fun onMoreResultFailed()
}
