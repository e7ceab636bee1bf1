/*
 * Fetches pages of WallPaperEntity through Retrofit and feeds them to a NewestView, with one path
 * for refresh (loadData) and one for paging (loadMore). Each path builds a query map: an order
 * taken from the view's request type, a fixed page size, and a skip that is 0 for a refresh or the
 * view's current count for load-more. request then chooses the category endpoint when the view has
 * a cid. A full page gets an ad placeholder appended while native express ads are prepared. The
 * latest observer is kept so that stopRequest and detach can dispose it.
 */
package com.norvavan.avatar.ui.tab.newest

import com.ixdetro.adsdk.JAdSDK
import com.ixdetro.adsdk.utils.JUtils
import com.norvavan.avatar.api.IApiService
import com.norvavan.avatar.entity.BaseResult
import com.norvavan.avatar.entity.WallpaperVerticalList
import com.norvavan.avatar.greendao.WallPaperEntity
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.LogUtils
import com.cherish.basekit.utils.ToastUtils
import com.cherish.nethelper.DefaultDisposableObserver
import com.cherish.nethelper.DefaultScheduler
import com.cherish.nethelper.RetrofitHelper
import io.reactivex.observers.DisposableObserver

class NewestPresenter : MvpPresenter<NewestView>() {

    /**
     * Holds the observer of the most recent request started by loadData or loadMore. Each new
     * request replaces it, so only that one can be disposed.
     */
    private var requestObserver: DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>? = null
    /**
     * Refresh and load-more have separate guards. Each flag is set on subscribe and cleared in
     * onSuccess, onFailure or stopRequest.
     */
    private var isLoading = false
    private var isLoadingMore = false
    /**
     * The page size is sent as "limit" and compared with the returned count. With 10 items, an ad
     * may be appended and hasMore is true; with 7, neither happens.
     */
    private val limit = 10

    fun loadData() {
        val objects = HashMap<String, String>()
        //要获取的数据
        when (mvpView?.getRequestType()) {
            // A null view or any other request type leaves "order" out of the map entirely.
            0 -> objects["order"] = "new"
            1 -> objects["order"] = "mixin"
            2 -> objects["order"] = "hot"
        }
        //返回的条数
        objects["limit"] = limit.toString()
        //起始条目位置
        objects["skip"] = "0"
        // A refresh asked for while one is running is dropped. The map above is still built but is
        // not used.
        if (!isLoading) {
            val observer = object :
                    DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>() {
                override fun onSuccess(res: BaseResult<WallpaperVerticalList<WallPaperEntity>>?) {
                    res?.let {
                        LogUtils.d("Newest loadData onNext:msg->${it.msg},code->${it.code},res category size->${it.res.vertical.size}")
                        val list = ArrayList<WallPaperEntity>()
                        list.addAll(res.res.vertical)
                        // The ad placeholder goes last and only after a full page, so the view's
                        // skip count must leave it out.
                        if (res.res.vertical.size == limit && isAdExpressEnable()) {
                            val entity = WallPaperEntity()
                            entity.setIsAdFlag(true)
                            list.add(entity)
                        }
                        mvpView?.onFetchWallPaper(list)
                    }
                    // When res is null the view is not called, but the guard is still cleared so
                    // the next refresh can run.
                    isLoading = false
                }

                override fun onFailure(t: Throwable?) {
                    isLoading = false
                    LogUtils.e("Newest loadData onError:$t")
                    ToastUtils.showShort("数据加载失败")
                    mvpView?.onLoadWallPaperFailed(false)
                }
            }
            request(objects, false, observer)
            requestObserver = observer
        }
    }

    /**
     * Asks the ad SDK, at the moment a response arrives, whether a native express ad is prepared.
     */
    private fun isAdExpressEnable(): Boolean {
        return JAdSDK.with(JUtils.getApp().applicationContext).native.isExpressPrepared
    }

    /**
     * If the view reports no cid, the query map alone goes to the general getWallpapers. Otherwise
     * the cid is passed as well. doOnSubscribe sets the guard that matches isLoadMore.
     */
    private fun request(objects: Map<String, String>, isLoadMore: Boolean, observer: DisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>) {
        val cid = mvpView?.getCid()
        if (null == cid) {
            RetrofitHelper.getInstance().createService(IApiService::class.java)
                .getWallpapers(objects)
                .compose(DefaultScheduler.getDefaultTransformer())
                .doOnSubscribe {
                    if (isLoadMore) {
                        isLoadingMore = true
                    } else {
                        isLoading = true
                    }
                }
                .safeSubscribe(observer)
        } else {
            RetrofitHelper.getInstance().createService(IApiService::class.java)
                .getWallpapers(cid, objects)
                .compose(DefaultScheduler.getDefaultTransformer())
                .doOnSubscribe {
                    if (isLoadMore) {
                        isLoadingMore = true
                    } else {
                        isLoading = true
                    }
                }
                .safeSubscribe(observer)
        }
    }

    fun loadMore() {
        val objects = HashMap<String, String>()
        //要获取的数据
        when (mvpView?.getRequestType()) {
            0 -> objects["order"] = "new"
            1 -> objects["order"] = "mixin"
            2 -> objects["order"] = "hot"
        }
        //返回的条数
        objects["limit"] = limit.toString()
        //起始条目位置
        mvpView?.let { objects["skip"] = it.getCurrentSkip().toString() }
        if (!isLoadingMore) {
            val observer = object :
                    DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>() {
                override fun onSuccess(res: BaseResult<WallpaperVerticalList<WallPaperEntity>>?) {
                    res?.let {
                        LogUtils.d("Newest loadMoreData onNext:msg->${it.msg},code->${it.code},res category size->${it.res.vertical.size}")
                        val list = ArrayList<WallPaperEntity>()
                        // An empty page leaves the list empty, and since 0 differs from limit,
                        // hasMore is false and paging ends.
                        if (it.res.vertical.isNotEmpty()) {
                            list.addAll(it.res.vertical)
                            if (res.res.vertical.size == limit && isAdExpressEnable()) {
                                val entity = WallPaperEntity()
                                entity.setIsAdFlag(true)
                                list.add(entity)
                            }
                        }
                        // hasMore is true only when exactly limit items came back. It is derived
                        // from the server list, not from the list that may carry an ad.
                        mvpView?.onLoadMoreWallPaper(it.res.vertical.size == limit, list)
                    }
                    isLoadingMore = false
                }

                override fun onFailure(t: Throwable?) {
                    isLoadingMore = false
                    LogUtils.e("Newest loadMoreData onError:$t")
                    mvpView?.onLoadWallPaperFailed(true)
                }
            }
            request(objects, true, observer)
            requestObserver = observer
        }
    }

    /**
     * Disposes only the latest observer and leaves both guards as they are.
     */
    override fun onDetachMvpView() {
        super.onDetachMvpView()
        requestObserver?.dispose()
    }

    /**
     * A disposed request reaches neither onSuccess nor onFailure, so its flag is cleared and the
     * view told here; a later refresh or load-more then runs.
     */
    fun stopRequest() {
        requestObserver?.dispose()
        if (isLoading) mvpView?.onLoadWallPaperFailed(false)
        if (isLoadingMore) mvpView?.onLoadWallPaperFailed(true)
        isLoading = false
        isLoadingMore = false
    }

    /**
     * Reloads only when the view holds no non-ad items. Both guards are cleared first so that
     * loadData runs even if an earlier request is still marked as pending.
     */
    fun reloadIfNull() {
        mvpView?.let {
            if (it.getCurrentSkip() <= 0) {
                isLoading = false
                isLoadingMore = false
                loadData()
            }
        }
    }

}
