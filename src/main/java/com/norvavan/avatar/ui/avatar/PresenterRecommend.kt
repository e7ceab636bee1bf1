/*
 * Loads the recommendation feed in pages of 10 through the shared Retrofit helper. Each
 * recommendation group becomes a Level0Item header that holds Level1Item children. loadData
 * fetches from offset 0 and hands the result to the view's refresh, while loadMoreData fetches
 * from the view's currentSkip and hands it to loadMore. Two flags stop a second request of the
 * same kind from starting while one is running, and every success or failure callback clears both.
 * The latest observer is kept so that detaching the view disposes it.
 */
package com.norvavan.avatar.ui.avatar

import com.norvavan.avatar.api.CommonService
import com.norvavan.avatar.bean.BaseResult
import com.norvavan.avatar.bean.Level0Item
import com.norvavan.avatar.bean.Level1Item
import com.norvavan.avatar.bean.RecommendList
import com.norvavan.avatar.user.UserLoginManager
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.LogUtils
import com.cherish.basekit.utils.ToastUtils
import com.cherish.nethelper.DefaultDisposableObserver
import com.cherish.nethelper.DefaultScheduler
import com.cherish.nethelper.RetrofitHelper
import java.util.Calendar

class PresenterRecommend : MvpPresenter<ViewRecommend>(){
    /**
     * Raised by doOnSubscribe when a load-more request subscribes. Either result callback clears
     * it together with isLoading, so a failed request does not leave paging locked.
     */
    private var isLoadingMore:Boolean = false
    private var isLoading:Boolean = false
    private var limit:Int = 10
    private var observer:DefaultDisposableObserver<BaseResult<RecommendList>>?=null
    fun loadData() {
        // Only a running refresh blocks this call; a running load-more does not.
        if(isLoading) return
        val disposableObserver = object:DefaultDisposableObserver<BaseResult<RecommendList>>(){
            override fun onSuccess(t: BaseResult<RecommendList>?) {
                if (t != null) {
                    val recommends = t.res.recommend
                    // One Calendar is reused for every group, and each iteration sets its time
                    // before reading it.
                    val cal = Calendar.getInstance()
                    val result = recommends.mapIndexed { index, recommend ->
                        cal.timeInMillis = recommend.stime
                        // DATE is the day of the month and MONTH is zero-based, so an stime
                        // falling on March 15 gives the header texts "15" and "/3".
                        val parent = Level0Item(recommend.title, cal.get(Calendar.DATE).toString(), "/" + (cal.get(Calendar.MONTH) + 1))
                        // An ad slot goes after each odd-indexed group except the first and last:
                        // with 5 groups that is indices 1 and 3, with 4 groups only index 1, and
                        // with 2 or fewer groups none.
                        val showAd = index > 0 && index < recommends.size - 1 && index%2 == 1
                        recommend.items.map {
                            Level1Item(false, index, it.time, it.ncos, it.thumb, it.rank, it.name, it.view, it.favs, it.idStr, it.desc, it.user)
                        }.forEach { parent.addSubItem(it) }
                        // Logged-in VIP users never get ad rows.
                        if(!UserLoginManager.isLogin() || !UserLoginManager.getUser().isVip){
                            if (showAd) {
                                // This placeholder child is flagged as an ad and carries zero or
                                // empty data and no user.
                                parent.addSubItem(Level1Item(true, index, 0, 0, "", 0, "", 0, 0, "0", "", null))
                            }
                        }
                        parent
                    }
                    mvpView?.refresh(result)
                }
                // The flags are reset even when the body is null, and in that case the view
                // receives nothing.
                isLoadingMore = false
                isLoading = false
            }

            override fun onFailure(e: Throwable?) {
                LogUtils.e("onFailure--->$e")
                isLoadingMore = false
                isLoading = false
                // Only a failed refresh shows a toast; a failed load-more just notifies the view.
                ToastUtils.showShort("数据加载失败")
                mvpView?.loadFailed()
            }
        }
        val params = HashMap<String, String>()
        params["limit"] = limit.toString()
        params["skip"] = "0"
        // isLoading is raised at subscription, which happens inside this call, so a later loadData
        // is turned away until a callback clears it.
        RetrofitHelper.getInstance().createService(CommonService::class.java).getRecommend(params)
                    .doOnSubscribe { isLoading = true }
                    .compose(DefaultScheduler.getDefaultTransformer())
                    .subscribe(disposableObserver)
        RetrofitHelper.getInstance().add(disposableObserver)
        // This replaces any earlier observer, so onDetachMvpView disposes only the most recently
        // started request.
        observer = disposableObserver
    }
    fun loadMoreData() {
        if(isLoadingMore) return
        val disposableObserver = object:DefaultDisposableObserver<BaseResult<RecommendList>>(){
            override fun onSuccess(t: BaseResult<RecommendList>?) {
                if (t != null) {
                    val recommends = t.res.recommend
                    val cal = Calendar.getInstance()
                    val result = recommends.mapIndexed { index, recommend ->
                        cal.timeInMillis = recommend.stime
                        val parent = Level0Item(recommend.title, cal.get(Calendar.DATE).toString(), "/" + (cal.get(Calendar.MONTH) + 1))
                        val showAd = index > 0 && index < recommends.size - 1 && index%2 == 1
                        recommend.items.map {
                            Level1Item(false, index, it.time, it.ncos, it.thumb, it.rank, it.name, it.view, it.favs, it.idStr, it.desc, it.user)
                        }.forEach { parent.addSubItem(it) }
                        if(!UserLoginManager.isLogin() || !UserLoginManager.getUser().isVip){
                            if (showAd) {
                                parent.addSubItem(Level1Item(true, index, 0, 0, "", 0, "", 0, 0, "0", "", null))
                            }
                        }
                        parent
                    }
                    mvpView?.loadMore(result)
                }
                isLoadingMore = false
                isLoading = false
            }

            override fun onFailure(e: Throwable?) {
                LogUtils.e("onFailure--->$e")
                isLoadingMore = false
                isLoading = false
                mvpView?.loadFailed()
            }
        }
        val params = HashMap<String, String>()
        params["limit"] = limit.toString()
        // When no view is attached, the request carries no skip parameter.
        mvpView?.let {
            params["skip"] = it.currentSkip.toString()
        }
        RetrofitHelper.getInstance().createService(CommonService::class.java).getRecommend(params)
                .doOnSubscribe { isLoadingMore = true }
                .compose(DefaultScheduler.getDefaultTransformer())
                .subscribe(disposableObserver)
        RetrofitHelper.getInstance().add(disposableObserver)
        observer = disposableObserver
    }

    /**
     * Acts only when the view's currentSkip is 0 or less. It clears both flags first so that
     * loadData's guard cannot skip the reload.
     */
    fun reloadIfNull() {
        mvpView?.let {
            if(it.currentSkip <= 0) {
                isLoading = false
                isLoadingMore = false
                loadData()
            }
        }
    }
    override fun onDetachMvpView() {
        super.onDetachMvpView()
        observer?.let {
           it.dispose()
        }
    }
}
