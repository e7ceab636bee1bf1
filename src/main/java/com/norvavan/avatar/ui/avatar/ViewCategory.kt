/*
 * The contract a category screen implements: it reports its paging offset and receives category
 * lists.
 */
package com.norvavan.avatar.ui.avatar

import com.norvavan.avatar.bean.Category
import com.cherish.basekit.mvp.view.MvpView

interface ViewCategory : MvpView {

    fun getCurrentSkip(): Int

    fun refresh(list:List<Category>);

}
