/*
 * The contract PresenterRecommend drives: it reads currentSkip as the next page offset and pushes
 * lists to refresh or append.
 */
package com.norvavan.avatar.ui.avatar

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cherish.basekit.mvp.view.MvpView

interface ViewRecommend : MvpView {
    fun refresh(list:List<MultiItemEntity>);
    fun loadMore(list:List<MultiItemEntity>);
    /**
     * A refresh or a load-more failed.
     */
    fun loadFailed()
    val currentSkip :Int;
}
