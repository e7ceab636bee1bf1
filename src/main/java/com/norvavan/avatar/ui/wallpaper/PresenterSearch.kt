/*
 * Keeps search history as one comma-joined string under key_search in SPUtils, loads hot search
 * tags from the server, and starts searches. searchWallpaper saves the term, which moves it to the
 * front and refreshes the view's history, then asks the view to open results. saveSearchHistory
 * and removeHistory both rewrite the whole string and end with fetchHistory, which reads it back
 * through getHistoryList. fetchHotTag keeps only its latest observer, disposing the earlier one
 * first.
 */
package com.norvavan.avatar.ui.wallpaper

import android.text.TextUtils
import com.norvavan.avatar.api.CommonService
import com.norvavan.avatar.bean.BaseResult
import com.norvavan.avatar.bean.WallpaperHotSearchList
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.LogUtils
import com.cherish.basekit.utils.SPUtils
import com.cherish.nethelper.DefaultDisposableObserver
import com.cherish.nethelper.DefaultScheduler
import com.cherish.nethelper.RetrofitHelper

class PresenterSearch : MvpPresenter<ViewSearch>() {

    private var disposableObserver: DefaultDisposableObserver<BaseResult<WallpaperHotSearchList>>? =
        null

    fun fetchHistory() {
        mvpView?.onRefreshHistory(
            getHistoryList()
        )
    }

    /**
     * Drops every stored copy of text, then puts text first, so "a,b,c" saved with "b" becomes
     * "b,a,c". With no history, split gives one empty string, so "text," is stored, and
     * getHistoryList drops the trailing empty entry.
     */
    private fun saveSearchHistory(text: String) {
        val history: String = SPUtils.getString("key_search", "")
        val strings = history.split(",")
        val tempList = ArrayList<String>(strings)
        val deleteList = ArrayList<String>()
        for (s in strings) {
            if (TextUtils.equals(s, text)) {
                deleteList.add(s)
            }
        }
        for (s in deleteList) {
            tempList.remove(s)
        }
        tempList.add(0, text)
        val temp = StringBuilder()
        for (i in 0 until tempList.size) {
            temp.append(tempList[i])
            if (i < tempList.size - 1) {
                temp.append(",")
            }
        }
        LogUtils.d(temp.toString())
        SPUtils.putString("key_search", temp.toString())
        fetchHistory()
    }

    /**
     * Returns the non-blank entries in stored order, which drops blanks left by an empty string or
     * a trailing comma.
     */
    private fun getHistoryList(): ArrayList<String> {
        val historyList = ArrayList<String>()
        val history: String = SPUtils.getString("key_search", "")
        val strings = history.split(",")
        if (strings.isNotEmpty()) {
            val tempList = ArrayList<String>()
            for (string in strings) {
                if (string.isNotBlank()) {
                    tempList.add(string)
                }
            }
            for (s in tempList) {
                historyList.add(s)
            }
        }
        return historyList
    }

    private fun clearSearchHistory() {
        SPUtils.remove("key_search")
    }

    /**
     * Does the same removal as saveSearchHistory without putting anything back. "a,b,a" minus "a"
     * leaves "b", and removing the only entry stores an empty string, which reads back as an empty
     * list.
     */
    fun removeHistory(str: String) {
        val history: String = SPUtils.getString("key_search", "")
        val strings = history.split(",")
        val tempList = ArrayList<String>(strings)
        val deleteList = ArrayList<String>()
        for (s in strings) {
            if (TextUtils.equals(s, str)) {
                deleteList.add(s)
            }
        }
        for (s in deleteList) {
            tempList.remove(s)
        }
        val temp = StringBuilder()
        for (i in 0 until tempList.size) {
            temp.append(tempList[i])
            if (i < tempList.size - 1) {
                temp.append(",")
            }
        }
        LogUtils.d(temp.toString())
        SPUtils.putString("key_search", temp.toString())
        fetchHistory()
    }

    fun fetchHotTag() {
        // Disposing the previous request first means only the newest can deliver tags to the view.
        disposableObserver?.dispose()
        val observer =
            object : DefaultDisposableObserver<BaseResult<WallpaperHotSearchList>>() {
                override fun onSuccess(t: BaseResult<WallpaperHotSearchList>?) {
                    t?.apply {
                        // Only the items of the first keyword group are shown. A failure is only
                        // logged.
                        mvpView?.onRefreshHotTag(res.keyword[0].items)
                    }
                }

                override fun onFailure(throwable: Throwable?) {
                    LogUtils.e("Search onError:$throwable")
                }
            }
        RetrofitHelper.getInstance().createService(CommonService::class.java)
            .getHotTag()
            .compose(DefaultScheduler.getDefaultTransformer())
            .subscribe(observer)
        disposableObserver = observer
    }

    fun searchWallpaper(str: String) {
        // History is saved and the view's history list refreshed before the view is asked to open
        // results.
        saveSearchHistory(str)
        mvpView?.startResult(str)
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        disposableObserver?.dispose()
    }
}
