/*
 * Fetches wallpaper categories over Retrofit with RxJava and hands them to ICategoryView.
 * isLoading lets one request run at a time: it is set on subscribe and cleared on success, on
 * failure or by stopRequest. requestObserver holds the latest observer so that detaching the view
 * or stopRequest can dispose it.
 */
package com.norvavan.avatar.ui.tab.wallpapercategory

import com.norvavan.avatar.api.IApiService
import com.norvavan.avatar.entity.BaseResult
import com.norvavan.avatar.entity.WallpaperCategoryList
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.LogUtils
import com.cherish.basekit.utils.ToastUtils
import com.cherish.nethelper.DefaultDisposableObserver
import com.cherish.nethelper.DefaultScheduler
import com.cherish.nethelper.RetrofitHelper

class WallpaperCategoryPresenter : MvpPresenter<ICategoryView>() {

    private var requestObserver: DefaultDisposableObserver<BaseResult<WallpaperCategoryList>>? = null
    private var isLoading: Boolean = false

    fun loadData() {
        // A call made while a request is running is dropped, not queued.
        if (isLoading) return
        val observer = object : DefaultDisposableObserver<BaseResult<WallpaperCategoryList>>() {
            override fun onSuccess(result: BaseResult<WallpaperCategoryList>?) {
                // A null result skips the view but still clears the flag.
                result?.let {
                    mvpView?.onFetchCategoryList(it.res.category)
                }
                isLoading = false
            }

            // Failures show a short toast before telling the view.
            override fun onFailure(throwable: Throwable?) {
                isLoading = false
                LogUtils.e("Category loadData onError:$throwable")
                ToastUtils.showShort("数据加载失败")
                mvpView?.onFetchCategoryFailed()
            }

        }
        RetrofitHelper.getInstance().createService(IApiService::class.java).getWallpaperCategory()
            .compose(DefaultScheduler.getDefaultTransformer<BaseResult<WallpaperCategoryList>>())
            .doOnSubscribe { isLoading = true }
            .subscribe(observer)
        // Only the newest observer is kept for disposal.
        requestObserver = observer
    }

    /**
     * Disposing here stops a pending request once the view detaches.
     */
    override fun onDetachMvpView() {
        super.onDetachMvpView()
        requestObserver?.dispose()
    }

    /**
     * A disposed request reaches neither onSuccess nor onFailure, so the flag is cleared and the
     * view told here; a later refresh then runs.
     */
    fun stopRequest() {
        requestObserver?.dispose()
        if (isLoading) mvpView?.onFetchCategoryFailed()
        isLoading = false
    }

    fun reloadIfNull() {
        // only reload when a view is attached and it shows no categories yet
        val view = mvpView
        if (view != null && view.getCategorySize() <= 0) {
            // Cleared so that the guard in loadData cannot drop this reload.
            isLoading = false
            loadData()
        }
    }

}
