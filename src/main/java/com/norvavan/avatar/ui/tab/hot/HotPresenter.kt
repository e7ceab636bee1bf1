/*
 * Loads a paged list of avatars and feeds it to an IHot view, ordered hot or new by the view's
 * requestType and optionally filtered by its cId. loadData fetches the first page and loadMore the
 * next one, skipping as many items as the view already holds. Both go through request, which
 * raises isLoading or isLoadingMore on subscribe. The page size comes from the ad config's list
 * interval, and a full page gets one trailing ad placeholder when a native ad is ready.
 * stopRequest disposes the last request and reports it to the view as failed.
 */
package com.norvavan.avatar.ui.tab.hot

import com.ixdetro.adsdk.JAdSDK
import com.ixdetro.adsdk.config.JAdConf
import com.ixdetro.adsdk.utils.JLog
import com.ixdetro.adsdk.utils.JUtils
import com.norvavan.avatar.api.IApiService
import com.norvavan.avatar.entity.AvatarList
import com.norvavan.avatar.entity.BaseResult
import com.norvavan.avatar.greendao.Avatar
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.LogUtils
import com.cherish.basekit.utils.ToastUtils
import com.cherish.nethelper.DefaultDisposableObserver
import com.cherish.nethelper.DefaultScheduler
import com.cherish.nethelper.RetrofitHelper

class HotPresenter : MvpPresenter<IHot>() {

    /**
     * The two flags track a first-page load and a load-more apart, so each can be reported
     * separately when stopped.
     */
    private var isLoadingMore: Boolean = false
    private var isLoading: Boolean = false
    private var requestObserver: DefaultDisposableObserver<BaseResult<AvatarList>>? = null
    /**
     * Page size, 24 by default, replaced on attach by the ad list interval when that parses as an
     * integer; an unparsable value is logged and 24 kept.
     */
    private var limit = 24

    override fun onAttachMvpView(mvpView: IHot?) {
        super.onAttachMvpView(mvpView)

        try {
            val listAdInterval = JAdConf.getListAdInterval()
            if (listAdInterval != null) {
                this.limit = listAdInterval.toInt()
            }
        } catch (e: NumberFormatException) {
            JLog.e(e)
        }

    }

    fun loadData() {
        val map = HashMap<String, String>()
        // A requestType other than 0 or 1, or no attached view, sends no order entry.
        when (mvpView?.requestType) {
            0 -> {
                map["order"] = "hot"
            }
            1 -> {
                map["order"] = "new"
            }
        }
        map["limit"] = limit.toString()
        // The first page always starts at skip 0.
        map["skip"] = "0"
        mvpView?.cId?.let {
            map["cid"] = it
        }

        // The map is built before this check, but nothing is sent while a first-page load is in
        // flight; isLoadingMore does not block it.
        if (isLoading) {
            return
        }

        val disposableObserver = object : DefaultDisposableObserver<BaseResult<AvatarList>>() {

            override fun onSuccess(data: BaseResult<AvatarList>?) {
                data?.let {
                    LogUtils.d("loadData hot avatar list onSuccess" + it.code)
                    val avatar = it.res.avatar

                    val list = ArrayList<Avatar>()
                    // The avatars are copied into a new list so an ad placeholder can be appended
                    // without touching the response's list.
                    list.addAll(avatar)

                    // An ad slot is added only to a full page: with limit 24, a page of 24 avatars
                    // becomes 25 entries, while a page of 23 stays at 23.
                    if (avatar.size == limit && isAdEnable()) {
                        val adAvatar = Avatar()
                        adAvatar.setFlagIsAd(true)
                        list.add(adAvatar)
                    }

                    mvpView?.refresh(list)
                }
                isLoading = false
            }

            override fun onFailure(e: Throwable?) {
                LogUtils.e("loadData hot avatar list onFailure--->$e")
                isLoading = false
                ToastUtils.showShort("数据加载失败")
                // false tells the view the first-page path failed, as opposed to true for
                // load-more.
                mvpView?.loadFailed(false)
            }
        }

        request(false, map, disposableObserver)
        requestObserver = disposableObserver
    }

    private fun isAdEnable(): Boolean {
        return JAdSDK.with(JUtils.getApp().applicationContext).native.isAdPrepared
    }

    /**
     * Marks the matching loading flag when the subscription starts. The observers clear it when
     * they finish, and stopRequest when it disposes them.
     */
    private fun request(
        isLoadMore: Boolean,
        map: Map<String, String>,
        observer: DefaultDisposableObserver<BaseResult<AvatarList>>
    ) {
        // First-page and load-more requests share this chain and differ only in the map and in
        // which flag is raised.
        RetrofitHelper.getInstance()
            .createService(IApiService::class.java)
            .getHotList(map)
            .doOnSubscribe(
                { disposable ->
                    if (isLoadMore) {
                        isLoadingMore = true
                    } else {
                        isLoading = true
                    }
                }
            )
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(
                observer
            )
    }

    fun loadMore() {
        val map = HashMap<String, String>()
        when (mvpView?.requestType) {
            0 -> {
                map["order"] = "hot"
            }
            1 -> {
                map["order"] = "new"
            }
        }
        map["limit"] = "" + limit
        mvpView?.let {
            // skip is the view's current item count, for example 48 when the view reports 48
            // items; with no view, skip is left out of the map.
            map["skip"] = "" + it.getCurrentSkip()
        }

        mvpView?.cId?.let {
            map["cid"] = it
        }

        val disposableObserver = object : DefaultDisposableObserver<BaseResult<AvatarList>>() {

            override fun onSuccess(data: BaseResult<AvatarList>?) {
                data?.let {
                    val avatar = it.res.avatar

                    val list = ArrayList<Avatar>()
                    // hasMore is judged from the avatars alone, before any ad slot is added, so a
                    // short page tells the view there is nothing further.
                    val hasMore = avatar.size == limit
                    list.addAll(avatar)

                    if (hasMore && isAdEnable()) {
                        val adAvatar = Avatar()
                        adAvatar.setFlagIsAd(true)
                        list.add(adAvatar)
                    }

                    mvpView?.loadMore(hasMore, list)
                    LogUtils.d(
                        """
                        loadMoreData hot avatar list onSuccess
                        code:${it.code},msg:${it.msg},res avatar list size:${it.res.avatar.size}
                        """
                    )
                }
                isLoadingMore = false
            }

            override fun onFailure(throwable: Throwable?) {
                LogUtils.e(
                    """
                    loadMoreData hot avatar list onFailure--->
                    $throwable
                    """
                )
                isLoadingMore = false
                // true marks the load-more path as the one that failed.
                mvpView?.loadFailed(true)
            }

        }

        request(true, map, disposableObserver)

        requestObserver = disposableObserver
    }

    /**
     * A disposed request reaches neither onSuccess nor onFailure, so its flag is cleared and the
     * view told here; a later refresh or load-more then runs.
     */
    fun stopRequest() {
        requestObserver?.dispose()
        // If both flags are still set, the view gets two loadFailed calls, first false and then
        // true.
        if (isLoading) mvpView?.loadFailed(false)
        if (isLoadingMore) mvpView?.loadFailed(true)
        isLoading = false
        isLoadingMore = false
        LogUtils.i("stop load hot avatar")
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        stopRequest()
    }

    fun reloadIfNull() {
        mvpView?.let { mvpView ->
            if (mvpView.getCurrentSkip() <= 0) {
                // Cleared first so that a stale in-flight mark cannot make loadData return early
                // when the view is empty.
                isLoading = false
                loadData()
            }
        }
    }
}
