/*
 * Fetches the category list through Retrofit and gives it to the attached view's refresh. Nothing
 * is reported back when the request fails.
 */
package com.norvavan.avatar.ui.navigation.category

import com.norvavan.avatar.api.IApiService
import com.norvavan.avatar.entity.BaseResult
import com.norvavan.avatar.entity.CategoryList
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.nethelper.DefaultObserver
import com.cherish.nethelper.DefaultScheduler
import com.cherish.nethelper.RetrofitHelper

class CategoryPresenter : MvpPresenter<ICategoryView>() {


    /**
     * Every call creates the service again and starts a new request. The default transformer is
     * applied before subscribing.
     */
    fun loadData() {
        RetrofitHelper.getInstance().createService(IApiService::class.java).getCategory()
                .compose(DefaultScheduler.getDefaultTransformer())
                .subscribe(object : DefaultObserver<BaseResult<CategoryList>>() {

                    override fun onSuccess(result: BaseResult<CategoryList>?) {

                        // If the result is null, or the view is detached (mvpView null), the view
                        // is left as it is.
                        result?.apply {
                            mvpView?.refresh(res.category)
                        }

                    }

                    // On failure nothing reaches the view, so it keeps showing its current list.
                    override fun onFailure(e: Throwable?) {

                    }

                })
    }

}
