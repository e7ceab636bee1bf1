/*
 * Receives the loaded categories so the view can replace what it shows.
 */
package com.norvavan.avatar.ui.navigation.category

import com.norvavan.avatar.entity.Category
import com.cherish.basekit.mvp.view.MvpView

interface ICategoryView : MvpView {

    fun refresh(list: List<Category>)

}
