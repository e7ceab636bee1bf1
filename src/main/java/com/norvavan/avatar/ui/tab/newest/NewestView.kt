package com.norvavan.avatar.ui.tab.newest

import com.norvavan.avatar.greendao.WallPaperEntity
import com.cherish.basekit.mvp.view.MvpView

interface NewestView : MvpView {
    fun getCid(): String?
    fun getRequestType(): Int
    /**
     * The count of loaded items, used as the next skip. 0 triggers reloadIfNull.
     */
    fun getCurrentSkip(): Int
    fun onFetchWallPaper(list: List<WallPaperEntity>)
    fun onLoadMoreWallPaper(hasMore: Boolean, list: List<WallPaperEntity>)
    /**
     * A refresh (isLoadMore false) or a load-more failed or was stopped.
     */
    fun onLoadWallPaperFailed(isLoadMore: Boolean)
}
