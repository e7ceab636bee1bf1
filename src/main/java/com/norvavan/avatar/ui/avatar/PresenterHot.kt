/*
 * Loads pages of platform avatars for the hot or new list. loadData fetches the first page from
 * skip 0 and loadMore fetches from the view's currentSkip, both through request into
 * CommonService.getHotList. They share the isLoading and isLoadingMore flags, which are raised
 * when a request is subscribed and cleared in the observer callbacks. They also share
 * currentObserver, which holds the most recent request so stopRequest can dispose it. For users
 * who are not logged in or not VIP, a full page gets an extra placeholder Avatar flagged as an ad.
 */
package com.norvavan.avatar.ui.avatar

import com.norvavan.avatar.api.CommonService
import com.norvavan.avatar.bean.AvatarList
import com.norvavan.avatar.bean.BaseResult
import com.norvavan.avatar.greendao.Avatar
import com.norvavan.avatar.user.UserLoginManager
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.LogUtils
import com.cherish.basekit.utils.ToastUtils
import com.cherish.nethelper.DefaultDisposableObserver
import com.cherish.nethelper.DefaultScheduler
import com.cherish.nethelper.RetrofitHelper

class PresenterHot : MvpPresenter<ViewHot>() {

    /**
     * Page size; a page that returns exactly this many items is taken to mean that more exist.
     */
    private var limit = 24

    private var isLoadingMore = false
    private var isLoading = false

    private var currentObserver: DefaultDisposableObserver<BaseResult<AvatarList>>? = null


    override fun onAttachMvpView(mvpView: ViewHot) {
        super.onAttachMvpView(mvpView)
    }

    /**
     * 获取平台头像列表第一页
     */
    fun loadData() {
        val map = hashMapOf<String, String>()
        // Request type 0 sends order=hot and 1 sends order=new; any other value, or a missing
        // view, sends no order parameter.
        when (mvpView?.getRequestType()) {
            0 -> map["order"] = "hot"
            1 -> map["order"] = "new"
        }
        map["limit"] = limit.toString()
        map["skip"] = "0"
        // cid is sent only when the view has a category id.
        mvpView?.cId?.let { map["cid"] = it }


        // Skips a new first-page request while one is pending; isLoading is raised in request's
        // doOnSubscribe.
        if (!isLoading) {
            val observer = object : DefaultDisposableObserver<BaseResult<AvatarList>>() {
                override fun onSuccess(t: BaseResult<AvatarList>?) {
                    t?.let {
                        LogUtils.d("loadData hot avatar list onSuccess${it.code}")
                        val realList = it.res.avatar
                        val dataList = arrayListOf<Avatar>()
                        dataList.addAll(realList)
                        if (!UserLoginManager.isLogin() || !UserLoginManager.getUser().isVip) {
                            // With limit 24, a 24-item page becomes 25 entries whose last one is
                            // an ad placeholder; a 23-item page gets no ad.
                            if (realList.size == limit) {
                                //判断是否满足插入广告条件
                                val adAvatar = Avatar().apply {
                                    setFlagIsAd(true)
                                }
                                dataList.add(adAvatar)
                            }
                        }
                        mvpView?.refresh(dataList)
                    }
                    isLoading = false
                }

                override fun onFailure(e: Throwable) {
                    LogUtils.e("loadData hot avatar list onFailure--->$e")
                    isLoading = false
                    ToastUtils.showShort("数据加载失败")
                    mvpView?.loadFailed(false)

                }

            }
            // currentObserver is set after subscribing and replaces the reference to any earlier
            // request.
            request(false,map,observer)
            currentObserver = observer
        }
    }

    /**
     * isLoadMore only chooses which flag doOnSubscribe raises; the query itself is defined
     * entirely by the map.
     */
    private fun request(isLoadMore:Boolean, map:Map<String, String>, observer: DefaultDisposableObserver<BaseResult<AvatarList>>){
        RetrofitHelper.getInstance()
            .createService(CommonService::class.java)
            .getHotList(map)
            .doOnSubscribe {
                if (isLoadMore){
                    isLoadingMore = true
                }else{
                    isLoading = true
                }
            }
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(observer)
    }

    fun loadMore() {
        val map = hashMapOf<String, String>()
        when (mvpView?.getRequestType()) {
            0 -> map["order"] = "hot"
            1 -> map["order"] = "new"
        }
        map["limit"] = limit.toString()
        // skip comes from the view's currentSkip and is left out of the query if the view is gone.
        mvpView?.currentSkip?.let { map["skip"] = it.toString() }
        mvpView?.cId?.let { map["cid"] = it }


        val observer = object : DefaultDisposableObserver<BaseResult<AvatarList>>() {
            override fun onSuccess(t: BaseResult<AvatarList>?) {
                t?.let {
                    val realSize = it.res.avatar
                    val dataList = arrayListOf<Avatar>()
                    // Only a full page counts as having more, and the same test decides whether
                    // the ad entry is added.
                    val hasMore = realSize.size == limit
                    dataList.addAll(realSize)

                    if (!UserLoginManager.isLogin() || !UserLoginManager.getUser().isVip) {
                        if (hasMore) {
                            //判断是否满足插入广告条件
                            val adAvatar = Avatar().apply {
                                setFlagIsAd(true)
                            }
                            dataList.add(adAvatar)
                        }
                    }

                    mvpView?.loadMore(hasMore, dataList)
                    LogUtils.d("""
                        loadMoreData hot avatar list onSuccess
                        code:${it.code},msg:${it.msg},res avatar list size:${it.res.avatar.size}
                        """)
                }
                isLoadingMore = false
            }

            override fun onFailure(throwable: Throwable) {
                LogUtils.e("""
                    loadMoreData hot avatar list onFailure--->
                    $throwable
                    """)
                isLoadingMore = false
                mvpView?.loadFailed(true)
            }

        }
        request(true,map,observer)
        currentObserver = observer
    }


    /**
     * A disposed observer gets neither onSuccess nor onFailure, so its flag is cleared and the
     * view told here; a later refresh or load-more then runs.
     */
    fun stopRequest() {
        currentObserver?.dispose()
        if (isLoading) mvpView?.loadFailed(false)
        if (isLoadingMore) mvpView?.loadFailed(true)
        isLoading = false
        isLoadingMore = false
        LogUtils.i("stop load hot avatar")
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        // Disposes the pending request so its callbacks no longer run after detach.
        stopRequest()
    }

    /**
     * When the view has nothing loaded (currentSkip 0 or less), clears isLoading so a leftover
     * flag cannot block loadData, then fetches the first page again.
     */
    fun reloadIfNull() {
        if (mvpView != null) {
            val skip = mvpView!!.currentSkip
            if (skip <= 0) {
                isLoading = false
                loadData()
            }
        }
    }
}
