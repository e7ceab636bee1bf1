/*
 * View contract for a category screen: it reports its category count and receives category lists
 * or a failure.
 */
package com.norvavan.avatar.ui.wallpaper

import com.norvavan.avatar.bean.WallpaperCategory
import com.cherish.basekit.mvp.view.MvpView

interface ViewCategory: MvpView {
    fun getCategorySize(): Int
    fun onFetchCategoryList(categoryList: List<WallpaperCategory>)
    fun onFetchCategoryFailed()
}
