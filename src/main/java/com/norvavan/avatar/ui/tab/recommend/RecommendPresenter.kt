/*
 * Fetches the recommendation feed and turns it into a two-level list, with one Level0Item per
 * group holding one Level1Item per wallpaper. Some groups get an extra ad item when the ad SDK has
 * a native ad ready. loadData creates and subscribes the observer, which either calls refresh with
 * the built list or shows a toast and calls refreshFailed. onDetachMvpView disposes that observer.
 */
package com.norvavan.avatar.ui.tab.recommend

import com.ixdetro.adsdk.JAdSDK
import com.ixdetro.adsdk.utils.JUtils
import com.norvavan.avatar.api.IApiService
import com.norvavan.avatar.entity.BaseResult
import com.norvavan.avatar.entity.Level0Item
import com.norvavan.avatar.entity.Level1Item
import com.norvavan.avatar.entity.RecommendList
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.LogUtils
import com.cherish.basekit.utils.ToastUtils
import com.cherish.nethelper.DefaultDisposableObserver
import com.cherish.nethelper.DefaultScheduler
import com.cherish.nethelper.RetrofitHelper
import java.util.ArrayList
import java.util.Calendar

class RecommendPresenter: MvpPresenter<RecommendView>() {

    /**
     * Holds the observer from the latest loadData call so that it can be disposed on detach.
     */
    private var requestObserver: DefaultDisposableObserver<BaseResult<RecommendList>>? = null

    fun loadData() {
        requestObserver = object : DefaultDisposableObserver<BaseResult<RecommendList>>() {
            override fun onFailure(throwable: Throwable?) {
                LogUtils.e("onFailure--->$throwable")
                ToastUtils.showShort("数据加载失败")
                mvpView?.refreshFailed()
            }

            override fun onSuccess(result: BaseResult<RecommendList>?) {
                // A null result is ignored, so the view is not notified.
                result?.run {
                    val recommend = res.recommend
                    val calendar = Calendar.getInstance()
                    val data = ArrayList<Level0Item>()
                    for (index in 0 until recommend.size) {
                        // stime is read as epoch milliseconds. The header gets the day of month
                        // and a slash-prefixed month, with +1 added because Calendar.MONTH counts
                        // from 0.
                        calendar.timeInMillis = recommend[index].stime
                        val level0 = Level0Item(
                            recommend[index].title,
                            "${calendar.get(Calendar.DAY_OF_MONTH)}",
                            "/${calendar.get(Calendar.MONTH) + 1}"
                        )
                        // Only odd indexes other than the last group qualify, so 6 groups give
                        // indexes 1 and 3, and 4 groups give only 1.
                        var addAd = index > 0 && index < recommend.size - 1 && index % 2 == 1
                        recommend[index].items.forEach {
                            val level1 = Level1Item(
                                false,
                                index,
                                it.time,
                                it.ncos,
                                it.thumb,
                                it.rank,
                                it.name,
                                it.view,
                                it.favs,
                                it.idStr,
                                it.desc
                            )
                            level0.addSubItem(level1)
                        }
                        // The ad entry goes after the group's wallpapers, flagged true and
                        // carrying the group index with zero or empty fields. It is added only if
                        // an ad is ready at this moment.
                        if (addAd && isAdEnable()) {
                            level0.addSubItem(Level1Item(true, index, 0L, 0, "", 0, "", 0, 0, "0", ""))
                        }
                        data.add(level0)
                    }
                    mvpView?.refresh(data)
                }
            }
        }
        requestObserver?.run {
            // The request is sent with an empty parameter map.
            RetrofitHelper.getInstance()
                .createService(IApiService::class.java)
                .getRecommend(HashMap())
                .compose(DefaultScheduler.getDefaultTransformer())
                .subscribe(this)
            RetrofitHelper.getInstance().add(this)
        }

    }

    private fun isAdEnable(): Boolean {
        return JAdSDK.with(JUtils.getApp().applicationContext).native.isAdPrepared()
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        // Disposing keeps later results from reaching the view or raising a toast.
        requestObserver?.dispose()
    }
}
