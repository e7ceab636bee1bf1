/*
 * Runs avatar keyword searches sorted by "hot" in pages of 24 and passes the results to
 * ViewResult. searchAvatar starts at offset 0 and calls onSearchResult, while loadMoreAvatar uses
 * the view's currentSkip and calls onMoreResult with a has-more flag. Both go through request.
 * Each raises its own flag before requesting and clears it on either outcome, so a repeat of the
 * same kind is dropped while one is running. For users who are logged out or not VIP, a full page
 * gets an extra ad entry at its end.
 */
package com.norvavan.avatar.ui.avatar

import com.norvavan.avatar.api.CommonService
import com.norvavan.avatar.bean.AvatarList
import com.norvavan.avatar.bean.BaseResult
import com.norvavan.avatar.greendao.Avatar
import com.norvavan.avatar.user.UserLoginManager
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.LogUtils
import com.cherish.nethelper.DefaultDisposableObserver
import com.cherish.nethelper.DefaultScheduler
import com.cherish.nethelper.RetrofitHelper
import io.reactivex.observers.DisposableObserver

class PresenterResult : MvpPresenter<ViewResult>(){

    private var observer: DefaultDisposableObserver<BaseResult<AvatarList>>? = null

    private var isLoadingMore:Boolean = false
    private var isLoading:Boolean = false
    /**
     * Page size. A page with exactly this many results counts as full, which both adds the ad
     * entry and signals that more can be loaded.
     */
    private var limit:Int = 24

    override fun onAttachMvpView(mvpView: ViewResult?) {
        super.onAttachMvpView(mvpView)
    }

    fun searchAvatar(key:String){
        val params = HashMap<String, String>()
        params["order"] = "hot"
        params["limit"] = limit.toString()
        params["skip"] = "0"
        // A running load-more does not block a new search.
        if(isLoading) return
        val disposableObserver = object:DefaultDisposableObserver<BaseResult<AvatarList>>(){
            override fun onSuccess(t: BaseResult<AvatarList>?) {
                t?.let {
                    LogUtils.d("Result loadData onNext:msg->" + it.msg + ",code->" + it.code + ",res avatar size->" + it.res.avatar.size)
                    val list = ArrayList<Avatar>()
                    list.addAll(it.res.avatar)
                    if(!UserLoginManager.isLogin() || !UserLoginManager.getUser().isVip){
                        // For example, 24 results become 25 entries with the ad last, while 23
                        // results are passed on unchanged.
                        if (it.res.avatar.size == limit) {
                            val ad = Avatar()
                            ad.flagIsAd = true
                            list.add(ad)
                        }
                    }
                    mvpView?.onSearchResult(list)
                }
                isLoading = false
            }

            override fun onFailure(e: Throwable?) {
                // A failure only clears the flag and logs; the view is not told.
                isLoading = false
                LogUtils.e("Result loadData onError:$e")
            }
        }
        // Set before the request is made, so a second call arriving before the response returns
        // early.
        isLoading = true
        request(key, params, disposableObserver)
        // Only the latest observer is kept, for disposal on detach.
        observer = disposableObserver
    }

    fun loadMoreAvatar(key:String){
        val params = HashMap<String, String>()
        params["order"] = "hot"
        params["limit"] = limit.toString()
        // The skip value comes from the view and is left out when no view is attached.
        mvpView?.let {
            params["skip"] = it.currentSkip.toString()
        }
        if(isLoadingMore) return
        val disposableObserver = object:DefaultDisposableObserver<BaseResult<AvatarList>>(){
            override fun onSuccess(t: BaseResult<AvatarList>?) {
                val list = ArrayList<Avatar>()
                t?.let {
                    LogUtils.d("Result loadMoreData onNext:msg->" + it.msg + ",code->" + it.code + ",res avatar size->" + it.res.avatar.size)
                    list.addAll(it.res.avatar)
                    // As on the first page, the ad entry is appended only to a full page, and only
                    // for users who are logged out or not VIP.
                    if(!UserLoginManager.isLogin() || !UserLoginManager.getUser().isVip){
                        if (it.res.avatar.size == limit) {
                            val ad = Avatar()
                            ad.flagIsAd = true
                            list.add(ad)
                        }
                    }
                    // hasMore is judged from the server's count, not from the list that may
                    // include the ad. For example, 24 results give true along with 25 entries.
                    mvpView?.onMoreResult(it.res.avatar.size == limit, list)
                }
                // Cleared even when the body is null, in which case the view is not called.
                isLoadingMore = false
            }

            override fun onFailure(e: Throwable?) {
                isLoadingMore = false
                LogUtils.e("Result loadMoreData onError:$e")
            }
        }
        isLoadingMore = true
        request(key, params, disposableObserver)
        observer = disposableObserver
    }

    /**
     * Shared by both entry points. It applies the helper's default scheduler transformer and then
     * subscribes the caller's observer.
     */
    private fun request(key:String, params:Map<String, String>, disposableObserver: DisposableObserver<BaseResult<AvatarList>>) {
        RetrofitHelper.getInstance().createService(CommonService::class.java).searchAvatar(key, params)
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(disposableObserver)
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        observer?.dispose()
    }

}
