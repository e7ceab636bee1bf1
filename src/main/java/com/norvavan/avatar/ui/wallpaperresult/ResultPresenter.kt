/*
 * Runs keyword wallpaper searches in pages of ten and hands the results to a ResultView.
 * searchWallpaper always asks for the first page (skip 0), while loadMoreWallpaper takes its
 * offset from the view's currentSkip. Each path has its own in-flight flag, so a repeated call on
 * the same path is dropped while a request is pending, but a first search and a load-more can run
 * together. Both paths share request, which subscribes an observer to the API call. When a full
 * page comes back, they also append a flagged marker entity.
 */
package com.norvavan.avatar.ui.wallpaperresult

import com.norvavan.avatar.api.IApiService
import com.norvavan.avatar.entity.BaseResult
import com.norvavan.avatar.entity.WallpaperVerticalList
import com.norvavan.avatar.greendao.WallPaperEntity
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.LogUtils
import com.cherish.nethelper.DefaultDisposableObserver
import com.cherish.nethelper.DefaultScheduler
import com.cherish.nethelper.RetrofitHelper

import io.reactivex.observers.DisposableObserver

class ResultPresenter : MvpPresenter<ResultView>() {
    private var requestObserver: DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>? = null

    /**
     * Page size sent as "limit"; a reply with exactly this many items counts as a full page.
     */
    private val limit = 10
    private var isLoadingMore = false
    private var isLoading = false

    fun searchWallpaper(key: String) {
        val queryMap = HashMap<String, String>()
        queryMap["order"] = "hot"
        queryMap["limit"] = "$limit"
        queryMap["skip"] = "0"

        // The query map is built before this check, but nothing is sent while an earlier
        // first-page search is pending.
        if (isLoading) {
            return
        }
        val observer = object : DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>() {
            override fun onSuccess(wallpaperBaseResult: BaseResult<WallpaperVerticalList<WallPaperEntity>>?) {
                val dataList = ArrayList<WallPaperEntity>()
                if (wallpaperBaseResult != null) {
                    LogUtils.d("Result loadData onNext:msg->" + wallpaperBaseResult.msg + ",code->" + wallpaperBaseResult.code
                            + ",res category size->" + wallpaperBaseResult.res.vertical.size)
                    dataList.addAll(wallpaperBaseResult.res.vertical)
                    // Example: 10 results give 11 entries, the last being the marker with isAdFlag
                    // true and type 333; 7 results give 7 entries and no marker.
                    if (wallpaperBaseResult.res.vertical.size == limit) {
                        val wallPaperEntity = WallPaperEntity()
                        wallPaperEntity.isAdFlag = true
                        wallPaperEntity.type = 333
                        dataList.add(wallPaperEntity)
                    }
                    mvpView?.run {
                        onSearchResult(dataList)
                    }
                }
                // A null result skips the view callback but still clears the flag, so later
                // searches are not blocked.
                isLoading = false
            }

            override fun onFailure(e: Throwable?) {
                isLoading = false
                LogUtils.e("Result loadData onError:$e")
            }

        }
        // The flag is raised before subscribing, so a second call made while this one is in flight
        // returns early.
        isLoading = true
        request(key, queryMap, observer)
        requestObserver = observer
    }

    /**
     * 加载更多
     */
    fun loadMoreWallpaper(key: String) {
        val queryMap = HashMap<String, String>()
        queryMap["order"] = "hot"
        queryMap["limit"] = "$limit"
        mvpView?.let {
            // If no view is attached, "skip" is left out of the query entirely.
            queryMap["skip"] = "" + it.currentSkip
        }
        if (isLoadingMore) {
            return
        }
        val observer = object : DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>() {
            override fun onSuccess(wallpaperBaseResult: BaseResult<WallpaperVerticalList<WallPaperEntity>>?) {
                val dataList = ArrayList<WallPaperEntity>()
                if (wallpaperBaseResult != null) {
                    LogUtils.d("Result loadMoreData onNext:msg->" + wallpaperBaseResult.msg + ",code->" + wallpaperBaseResult.code
                            + ",res category size->" + wallpaperBaseResult.res.vertical.size)
                    dataList.addAll(wallpaperBaseResult.res.vertical)
                    val size = wallpaperBaseResult.res.vertical.size
                    // hasMore is true only for a full page: size 10 gives true, size 4 gives
                    // false, so the view can stop paging.
                    if (size == limit) {
                        val wallPaperEntity = WallPaperEntity()
                        wallPaperEntity.isAdFlag = true
                        wallPaperEntity.type = 333
                        dataList.add(wallPaperEntity)
                    }
                    mvpView?.run {
                        onMoreResult(size == limit, dataList)
                    }
                }
                isLoadingMore = false
            }

            override fun onFailure(e: Throwable?) {
                isLoadingMore = false
                LogUtils.e("Result loadMoreData onError:$e")
                // Only the load-more path reports failure to the view; a failed first search is
                // just logged.
                mvpView?.onMoreResultFailed()
            }

        }
        isLoadingMore = true
        request(key, queryMap, observer)
        requestObserver = observer
    }

    /**
     * A service is created from the shared Retrofit helper on each call; the default transformer
     * is applied before the given observer subscribes.
     */
    fun request(key: String, map: Map<String, String>, disposableObserver: DisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>) {
        val apiService = RetrofitHelper.getInstance().createService(IApiService::class.java)
        apiService.searchWallpaper(key, map)
                .compose(DefaultScheduler.getDefaultTransformer()).subscribe(disposableObserver)
    }
}
