package com.norvavan.avatar.ui.tab.hot

import com.norvavan.avatar.greendao.Avatar
import com.cherish.basekit.mvp.view.MvpView

/**
 * The avatar list page as HotPresenter sees it: what to request (order type, category, offset)
 * and where the pages go.
 */
interface IHot : MvpView {
    /**
     * 0 asks for order "hot", 1 for "new".
     */
    val requestType: Int
    val cId: String?

    /**
     * Number of real avatars shown; sent as skip for the next page.
     */
    fun getCurrentSkip(): Int
    fun refresh(list: List<Avatar>)
    fun loadMore(hasMore: Boolean, list: List<Avatar>)

    /**
     * A refresh (isLoadMore false) or a load-more failed or was stopped.
     */
    fun loadFailed(isLoadMore: Boolean)
}
