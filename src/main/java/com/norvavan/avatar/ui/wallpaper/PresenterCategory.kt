/*
 * Loads wallpaper categories through Retrofit and hands them to the attached ViewCategory. The
 * isLoading flag keeps to one request at a time. The latest observer is kept so that detaching or
 * stopRequest can dispose it. reloadIfNull forces a new load when the view holds no categories.
 */
package com.norvavan.avatar.ui.wallpaper

import com.norvavan.avatar.api.CommonService
import com.norvavan.avatar.bean.BaseResult
import com.norvavan.avatar.bean.WallpaperCategoryList
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.LogUtils
import com.cherish.basekit.utils.ToastUtils
import com.cherish.nethelper.DefaultDisposableObserver
import com.cherish.nethelper.DefaultScheduler
import com.cherish.nethelper.RetrofitHelper

class PresenterCategory : MvpPresenter<ViewCategory>() {

    /**
     * Holds only the latest request, because each loadData overwrites it.
     */
    private var requestObserver: DefaultDisposableObserver<BaseResult<WallpaperCategoryList>>? = null
    /**
     * Guards against parallel requests. It is set on subscribe and cleared in onSuccess,
     * onFailure and stopRequest.
     */
    private var isLoading = false
    fun loadData(){
        // A call made while a request is marked as running is ignored and does not queue.
        if(!isLoading) {
            val observer = object :
                DefaultDisposableObserver<BaseResult<WallpaperCategoryList>>() {
                override fun onFailure(e: Throwable) {
                    isLoading = false
                    LogUtils.e("Category loadData onError:$e")
                    ToastUtils.showShort("数据加载失败")
                    mvpView?.onFetchCategoryFailed()
                }

                override fun onSuccess(t: BaseResult<WallpaperCategoryList>?) {
                    // A null result neither updates the view nor reports failure, but the flag is
                    // still cleared below.
                    t?.let {
                        mvpView?.onFetchCategoryList(it.res.category)
                    }

                    isLoading = false
                }
            }
            RetrofitHelper.getInstance().createService(CommonService::class.java)
                .getWallpaperCategory()
                .compose(DefaultScheduler.getDefaultTransformer())
                .doOnSubscribe { disposable -> isLoading = true }.subscribe(observer)
            requestObserver = observer
        }
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        // isLoading is left unchanged here; stopRequest and reloadIfNull are the paths that clear
        // it without a response.
        requestObserver?.dispose()
    }

    /**
     * A disposed request reaches neither onSuccess nor onFailure, so the flag is cleared and the
     * view told here; a later refresh then runs.
     */
    fun stopRequest(){
        requestObserver?.dispose()
        if (isLoading) mvpView?.onFetchCategoryFailed()
        isLoading = false
    }

    fun reloadIfNull(){
        // Runs only when a view is attached and reports zero or fewer categories; with no view
        // nothing happens.
        if(mvpView?.let { it.getCategorySize() <= 0 } == true){
            // Clearing the flag first stops a request that is still marked as running from
            // blocking this reload.
            isLoading = false
            loadData()
        }
    }

}
