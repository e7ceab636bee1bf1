/*
 * Fetches the category list from CommonService.getCategory and passes res.category to the attached
 * ViewCategory. isLoading blocks overlapping calls to loadData and is cleared in both callbacks.
 * The last observer is kept so that detaching the view disposes its request. reloadIfNull forces a
 * new load when the view reports getCurrentSkip at or below zero.
 */
package com.norvavan.avatar.ui.avatar

import com.norvavan.avatar.api.CommonService
import com.norvavan.avatar.bean.BaseResult
import com.norvavan.avatar.bean.CategoryList
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.LogUtils
import com.cherish.nethelper.DefaultDisposableObserver
import com.cherish.nethelper.DefaultScheduler
import com.cherish.nethelper.RetrofitHelper

class PresenterCategory : MvpPresenter<ViewCategory>() {

    /**
     * Holds only the most recent request, which stopRequest disposes.
     */
    private var requestObserver: DefaultDisposableObserver<BaseResult<CategoryList>>? = null
    private var isLoading: Boolean = false

    fun loadData() {
        if (isLoading) return
        val observer = object : DefaultDisposableObserver<BaseResult<CategoryList>>() {
            override fun onSuccess(result: BaseResult<CategoryList>?) {
                result?.apply {
                    LogUtils.i(
                        """
                            loadData category list onSuccess-->
                            code:${this.code},msg:${this.msg},res category size:${this.res.category.size}
                            """
                    )
                    // mvpView may be null after detach, and then the result is dropped.
                    mvpView?.refresh(res.category)
                }
                // Cleared even when result is null, so a later loadData is not blocked.
                isLoading = false
            }

            override fun onFailure(e: Throwable) {
                isLoading = false
                LogUtils.e(
                    """
                        loadData category list onFailure-->
                        $e
                        """
                )
            }
        }
        // Set before subscribing so a second call made during the request returns early.
        isLoading = true
        RetrofitHelper.getInstance().createService(CommonService::class.java).getCategory()
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(observer)

        requestObserver = observer
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        stopRequest()
    }

    fun stopRequest() {
        requestObserver?.dispose()
    }

    fun reloadIfNull() {
        // The flag is cleared first so loadData's guard does not skip the call, even if an earlier
        // request is still in flight.
        if (mvpView != null && mvpView!!.getCurrentSkip() <= 0) {
            isLoading = false
            loadData()
        }
    }

}
