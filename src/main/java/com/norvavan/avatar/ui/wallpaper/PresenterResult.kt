/*
 * Runs keyword searches for wallpapers and pages through the results. searchWallpaper asks for the
 * first 10 hot-ordered items, and loadMoreWallpaper asks for the next 10 at the view's
 * currentSkip, both through request. isLoading and isLoadingMore ignore a second call of the same
 * kind while one is pending. Unlike in PresenterNewest, they are set before the request is made,
 * and no ad entries are added.
 */
package com.norvavan.avatar.ui.wallpaper

import com.norvavan.avatar.api.CommonService
import com.norvavan.avatar.bean.BaseResult
import com.norvavan.avatar.bean.WallpaperVerticalList
import com.norvavan.avatar.greendao.WallPaperEntity
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.LogUtils
import com.cherish.nethelper.DefaultDisposableObserver
import com.cherish.nethelper.DefaultScheduler
import com.cherish.nethelper.RetrofitHelper
import io.reactivex.observers.DisposableObserver

class PresenterResult : MvpPresenter<ViewResult>() {

    private var requestObserver: DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>? =
        null
    private var isLoading = false
    private var isLoadingMore = false
    /**
     * A load-more page of exactly 10 makes onMoreResult report hasMore. A page of 7 reports false.
     */
    private val limit = 10

    fun searchWallpaper(key: String) {
        val map = HashMap<String, String>()
        map["order"] = "hot"
        map["limit"] = limit.toString()
        map["skip"] = "0"
        if (!isLoading) {
            // Set before subscribing, so a repeat call made before the request starts is still
            // ignored.
            isLoading = true
            requestObserver = object :
                DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>() {
                override fun onSuccess(t: BaseResult<WallpaperVerticalList<WallPaperEntity>>?) {
                    t?.apply {
                        LogUtils.d("Result loadData onNext:msg->$msg,code->$code,res wallpaper size->${res.vertical.size}")
                        val tempList = ArrayList<WallPaperEntity>()
                        tempList.addAll(res.vertical)
                        mvpView?.onSearchResult(tempList)
                    }
                    // Cleared even when t is null, in which case the view gets no result.
                    isLoading = false
                }

                // A failed first search is only logged and the view is not told, whereas a failed
                // load-more calls onMoreResultFailed.
                override fun onFailure(throwable: Throwable?) {
                    isLoading = false
                    LogUtils.e("Result loadData onError:$throwable")
                }
            }
            request(key, map, requestObserver!!)
        }
    }

    fun loadMoreWallpaper(key: String) {
        val map = HashMap<String, String>()
        map["order"] = "hot"
        map["limit"] = limit.toString()
        // A detached view leaves skip out of the query.
        mvpView?.apply {
            map["skip"] = currentSkip.toString()
        }
        if (!isLoadingMore) {
            isLoadingMore = true
            requestObserver = object :
                DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>() {
                override fun onSuccess(t: BaseResult<WallpaperVerticalList<WallPaperEntity>>?) {
                    val tempList = ArrayList<WallPaperEntity>()
                    t?.apply {
                        LogUtils.d("Result loadMoreData onNext:msg->$msg,code->$code,res wallpaper size->${res.vertical.size}")
                        tempList.addAll(res.vertical)
                        // If t is null, onMoreResult is not called at all and only the flag is
                        // cleared.
                        mvpView?.onMoreResult(res.vertical.size == limit, tempList)
                    }
                    isLoadingMore = false
                }

                override fun onFailure(throwable: Throwable?) {
                    isLoadingMore = false
                    LogUtils.e("Result loadMoreData onError:$throwable")
                    mvpView?.onMoreResultFailed()
                }
            }
            request(key, map, requestObserver!!)
        }
    }

    /**
     * Subscribes the given observer directly with no subscription hook, because both callers set
     * their flags themselves.
     */
    fun request(
        key: String,
        map: Map<String, String>,
        disposableObserver: DisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>
    ) {
        RetrofitHelper.getInstance().createService(CommonService::class.java)
            .searchWallpaper(key, map)
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(disposableObserver)
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        // Only the latest request is held, so only that one is disposed.
        requestObserver?.dispose()
    }
}
