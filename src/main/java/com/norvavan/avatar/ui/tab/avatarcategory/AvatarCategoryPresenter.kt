/*
 * Fetches the avatar category list and hands it to the attached view, with isLoading keeping two
 * requests from overlapping. loadData subscribes an observer that clears the flag on success or
 * failure. stopRequest disposes the stored observer and clears the flag, and it also runs when the
 * view detaches. reloadIfNull asks the view how many items it shows and forces a fresh load only
 * when that count is zero or less.
 */
package com.norvavan.avatar.ui.tab.avatarcategory

import com.norvavan.avatar.api.IApiService
import com.norvavan.avatar.entity.BaseResult
import com.norvavan.avatar.entity.CategoryList
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.LogUtils
import com.cherish.nethelper.DefaultDisposableObserver
import com.cherish.nethelper.DefaultScheduler
import com.cherish.nethelper.RetrofitHelper

/**
 * Loads the category list once and pushes it to the view. Only the latest request is held in requestObserver, so
 * that one can be cancelled.
 */
class AvatarCategoryPresenter : MvpPresenter<IAvatarCategoryView>() {

    /**
     * Raised just before subscribing and cleared by either callback or by stopRequest; while it is
     * true, loadData returns at once.
     */
    private var isLoading: Boolean = false
    private var requestObserver: DefaultDisposableObserver<BaseResult<CategoryList>>? = null

    fun loadData() {
        if (isLoading) return

        val disposableObserver = object : DefaultDisposableObserver<BaseResult<CategoryList>>() {
            override fun onSuccess(data: BaseResult<CategoryList>?) {
                data?.let {
                    LogUtils.i(
                        """
                            loadData category list onSuccess-->
                            code:${it.code},msg:${it.msg},res category size:${it.res.category.size}
                            """
                    )
                    // The view is refreshed only while one is attached; a null result skips the
                    // refresh but still clears the flag below.
                    mvpView?.refresh(it.res.category)
                }
                isLoading = false
            }

            override fun onFailure(e: Throwable?) {
                isLoading = false
                LogUtils.e(
                    """
                        loadData category list onFailure-->
                        $e
                        """
                )
            }
        }
        // Raised before subscribe, so the flag is already set when the request starts.
        isLoading = true
        RetrofitHelper.getInstance().createService(IApiService::class.java)
            .getCategory()
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(disposableObserver)
        // Stored after subscribing and replaces any earlier observer, so stopRequest can dispose
        // only this latest request.
        requestObserver = disposableObserver
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        stopRequest()
    }

    fun stopRequest() {
        requestObserver?.dispose()
        // A disposed request reaches neither callback, so the flag is cleared here.
        isLoading = false
    }

    /**
     * 如果列表数据位空，则重新请求
     */
    fun reloadIfNull() {
        mvpView?.let { mvpView ->
            if (mvpView.getCurrentSkip() <= 0) {
                // Cleared first so that a request still marked in flight cannot make loadData
                // return early.
                isLoading = false
                loadData()
            }
        }
    }
}
