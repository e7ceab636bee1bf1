/*
 * Loads wallpaper pages for a list screen: loadData fetches the first page and loadMore the next
 * ones, each building a query map and handing an observer to request, which subscribes to one of
 * two endpoints. Two flags, isLoading and isLoadingMore, stop a second refresh or a second
 * load-more from starting while one is pending. The flags are set on subscription and cleared by
 * the observers, stopRequest or reloadIfNull. For users who are not logged in or not VIP, ad
 * placeholder entries are mixed into each list before the view gets it.
 */
package com.norvavan.avatar.ui.wallpaper

import com.norvavan.avatar.api.CommonService
import com.norvavan.avatar.bean.BaseResult
import com.norvavan.avatar.bean.WallpaperVerticalList
import com.norvavan.avatar.greendao.WallPaperEntity
import com.norvavan.avatar.user.UserLoginManager
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.LogUtils
import com.cherish.basekit.utils.ToastUtils
import com.cherish.nethelper.DefaultDisposableObserver
import com.cherish.nethelper.DefaultScheduler
import com.cherish.nethelper.RetrofitHelper
import io.reactivex.observers.DisposableObserver

class PresenterNewest : MvpPresenter<ViewNewest>() {

    /**
     * Holds whichever observer loadData or loadMore created last, and that one is what
     * onDetachMvpView and stopRequest dispose.
     */
    private var requestObserver: DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>? =
        null
    /**
     * Set when the request is subscribed and cleared in onSuccess, onFailure or stopRequest. A
     * repeat loadData() is ignored while it is true.
     */
    private var isLoading = false
    /**
     * Guards loadMore the way isLoading guards loadData: set in doOnSubscribe and cleared in
     * onSuccess, onFailure, stopRequest or reloadIfNull.
     */
    private var isLoadingMore = false
    /**
     * Page size sent as limit. A returned page of exactly 15 counts as full, which adds the end ad
     * and makes loadMore report hasMore.
     */
    private var limit = 15

    /**
     * Always asks from skip 0. A request type of 0, 1 or 2 picks the order, and any other value,
     * or a detached view, sends no order parameter.
     */
    fun loadData() {
        val map = HashMap<String, String>()
        when (mvpView?.getRequestType()) {
            0 -> map["order"] = "new"
            1 -> map["order"] = "mixin"
            2 -> map["order"] = "hot"
        }
        map["limit"] = limit.toString()
        map["skip"] = "0"
        // isLoading only turns true when request subscribes, not here.
        if (!isLoading) {
            requestObserver =
                object : DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>() {
                    override fun onSuccess(t: BaseResult<WallpaperVerticalList<WallPaperEntity>>?) {
                        t?.apply {
                            LogUtils.d("Newest loadData onNext:msg->$msg,code->$code,res category size->${res.vertical.size}")
                            val tempList = ArrayList<WallPaperEntity>()
                            tempList.addAll(res.vertical)
                            // non-VIP users get an ad entry inserted among the items, plus one at the end of a full page
                            if (!UserLoginManager.isLogin() || !UserLoginManager.getUser().isVip) {
                                val insertedAd = WallPaperEntity()
                                insertedAd.isAdFlag = true
                                insertedAd.type = 444
                                // The ad is inserted, so no item is lost. With a full page of 15,
                                // index 9..13 is always in range. With a page of 8, no ad is
                                // inserted.
                                val index = (9..13).random()
                                if (index < tempList.size) {
                                    tempList.add(index, insertedAd)
                                }
                                // Only a full page gets the end ad. A page of 12 gets just the
                                // inline ad, and only when the random index is 9, 10 or 11.
                                if (res.vertical.size == limit) {
                                    val endAd = WallPaperEntity()
                                    endAd.isAdFlag = true
                                    endAd.type = 333
                                    tempList.add(endAd)
                                }
                            }
                            mvpView?.onFetchWallPaper(tempList)
                        }
                        // Cleared even when t is null, so the next refresh is unblocked although
                        // the view was not told anything.
                        isLoading = false
                    }

                    override fun onFailure(throwable: Throwable?) {
                        isLoading = false
                        LogUtils.e("Newest loadData onError:$throwable")
                        // The toast is shown only for a failed refresh, not for a failed
                        // load-more.
                        ToastUtils.showShort("数据加载失败")
                        mvpView?.onLoadWallPaperFailed(false)
                    }
                }
            request(map, false, requestObserver!!)
        }
    }

    private fun request(
        map: Map<String, String>,
        isLoadMore: Boolean,
        disposableObserver: DisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>
    ) {
        // A detached view also yields null here and takes the no-cid endpoint. Both branches set
        // the flag that matches isLoadMore when the request subscribes.
        if (mvpView?.getCid() == null) {
            RetrofitHelper.getInstance().createService(CommonService::class.java)
                .getWallpapers(map)
                .compose(DefaultScheduler.getDefaultTransformer())
                .doOnSubscribe {
                    if (isLoadMore)
                        isLoadingMore = true
                    else
                        isLoading = true
                }.safeSubscribe(disposableObserver)
        } else {
            RetrofitHelper.getInstance().createService(CommonService::class.java).getWallpapers(mvpView?.getCid()!!,map)
                .compose(DefaultScheduler.getDefaultTransformer())
                .doOnSubscribe {
                    if (isLoadMore)
                        isLoadingMore = true
                    else
                        isLoading = true
                }.safeSubscribe(disposableObserver)
        }
    }

    /**
     * Takes skip from the view's currentSkip, and sends no skip if the view is detached. Only
     * isLoadingMore is checked, so it can run while a refresh is pending.
     */
    fun loadMore() {
        val map = HashMap<String, String>()
        when (mvpView?.getRequestType()) {
            0 -> map["order"] = "new"
            1 -> map["order"] = "mixin"
            2 -> map["order"] = "hot"
        }
        map["limit"] = limit.toString()
        mvpView?.apply {
            map["skip"] = currentSkip.toString()
        }
        if (!isLoadingMore) {
            requestObserver =
                object : DefaultDisposableObserver<BaseResult<WallpaperVerticalList<WallPaperEntity>>>() {
                    override fun onSuccess(t: BaseResult<WallpaperVerticalList<WallPaperEntity>>?) {
                        t?.apply {
                            LogUtils.d("Newest loadMoreData onNext:msg->$msg,code->$code,res category size->${res.vertical.size}")
                            val tempList = ArrayList<WallPaperEntity>()
                            // An empty page reaches the view as an empty list with no ads and
                            // hasMore false, since 0 is not 15.
                            if (res.vertical.isNotEmpty()) {
                                tempList.addAll(res.vertical)
                                if (!UserLoginManager.isLogin() || !UserLoginManager.getUser().isVip) {
                                    val insertedAd = WallPaperEntity()
                                    insertedAd.isAdFlag = true
                                    insertedAd.type = 444
                                    // A lower bound of 3 lets a short page still get an ad. A page
                                    // of 5 can get it inserted at index 3 or 4.
                                    val index = (3..13).random()
                                    if (index < tempList.size) {
                                        tempList.add(index, insertedAd)
                                    }
                                    if (res.vertical.size == limit) {
                                        val endAd = WallPaperEntity()
                                        endAd.isAdFlag = true
                                        endAd.type = 333
                                        tempList.add(endAd)
                                    }
                                }
                            }
                            // hasMore uses the raw server count, not tempList.size, because the
                            // ads change the length. For example, 15 items plus two ads are 17
                            // entries, and hasMore is true.
                            mvpView?.onLoadMoreWallPaper(
                                res.vertical.size == limit,
                                tempList
                            )
                        }
                        isLoadingMore = false
                    }

                    override fun onFailure(throwable: Throwable?) {
                        isLoadingMore = false
                        LogUtils.e("Newest loadMoreData onError:$throwable")
                        mvpView?.onLoadWallPaperFailed(true)
                    }
                }
            request(map, true, requestObserver!!)
        }
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        // A disposed observer receives no further callbacks, so nothing is delivered to the
        // detached view.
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
     * Runs only when currentSkip is 0 or less. Both flags are cleared first so a pending request
     * cannot block the refresh, but that request is not disposed.
     */
    fun reloadIfNull() {
        mvpView?.apply {
            if (currentSkip <= 0) {
                isLoading = false
                isLoadingMore = false
                loadData()
            }
        }
    }
}
