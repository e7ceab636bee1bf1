package com.norvavan.avatar.ui.wallpaper

import com.norvavan.avatar.greendao.WallPaperEntity
import com.cherish.basekit.mvp.view.MvpView

interface ViewNewest : MvpView {
    /**
     * Sent as "skip" for the next page. Zero or less makes reloadIfNull refetch.
     */
    val currentSkip: Int
    /**
     * 0 is new, 1 is mixin and 2 is hot. Other values send no order.
     */
    fun getRequestType(): Int
    fun getCid(): String?
    fun onFetchWallPaper(wallpaperList: List<WallPaperEntity>)
    fun onLoadMoreWallPaper(hasMore: Boolean, wallpaperList: List<WallPaperEntity>)
    /**
     * A refresh (isLoadMore false) or a load-more failed or was stopped.
     */
    fun onLoadWallPaperFailed(isLoadMore: Boolean)
}
