/*
 * Callbacks the recommendation presenter uses to deliver the built list or a failure.
 */
package com.norvavan.avatar.ui.tab.recommend

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cherish.basekit.mvp.view.MvpView

interface RecommendView: MvpView {
    fun refresh(list: List<MultiItemEntity>)
    fun refreshFailed()
}
