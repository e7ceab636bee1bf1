package com.norvavan.avatar.ui.avatar

import com.norvavan.avatar.greendao.Avatar
import com.cherish.basekit.mvp.view.MvpView

interface ViewHot : MvpView {
    val cId:String?
    /**
     * Supplies the skip offset used when requesting the next page.
     */
    val currentSkip :Int;
    fun getRequestType(): Int
    fun refresh(list:List<Avatar>);
    fun loadMore(hasMore:Boolean, list:List<Avatar>);
    /**
     * A refresh (isLoadMore false) or a load-more failed or was stopped.
     */
    fun loadFailed(isLoadMore: Boolean)
}
