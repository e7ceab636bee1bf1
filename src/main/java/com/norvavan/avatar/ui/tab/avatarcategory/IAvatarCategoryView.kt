/*
 * View contract: category list delivery and current item count.
 */
package com.norvavan.avatar.ui.tab.avatarcategory

import com.norvavan.avatar.entity.Category
import com.cherish.basekit.mvp.view.MvpView

interface IAvatarCategoryView : MvpView {
    fun refresh(list:List<Category>)
    fun getCurrentSkip(): Int
}
