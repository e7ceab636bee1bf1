/*
 * View side of the wallpaper category tab: takes the fetched list or a failure, and reports how
 * many categories it shows.
 */
package com.norvavan.avatar.ui.tab.wallpapercategory

import com.norvavan.avatar.entity.WallpaperCategory
import com.cherish.basekit.mvp.view.MvpView

interface ICategoryView : MvpView {

    fun onFetchCategoryList(list: List<WallpaperCategory>)

    fun onFetchCategoryFailed()

    fun getCategorySize(): Int
}
