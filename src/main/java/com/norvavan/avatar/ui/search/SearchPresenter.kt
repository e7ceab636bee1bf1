/*
 * Keeps search history as one comma-joined string in SPUtils under "key_search", newest first, and
 * loads hot search keywords from the network. Each history change rewrites that string and then
 * calls fetchHistory, which pushes the blank-filtered list to the view. fetchHotTag keeps a single
 * observer, disposing the previous one before each request and again when the view detaches.
 */
package com.norvavan.avatar.ui.search

import android.text.TextUtils
import com.norvavan.avatar.api.IApiService
import com.norvavan.avatar.entity.BaseResult
import com.norvavan.avatar.entity.WallpaperHotSearchList
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.LogUtils
import com.cherish.basekit.utils.SPUtils
import com.cherish.nethelper.DefaultDisposableObserver
import com.cherish.nethelper.DefaultScheduler
import com.cherish.nethelper.RetrofitHelper

class SearchPresenter : MvpPresenter<SearchView>() {
    /**
     * The observer of the latest hot-tag request; replaced on every fetchHotTag call.
     */
    private var disposableObserver: DefaultDisposableObserver<BaseResult<WallpaperHotSearchList>>? = null

    /**
     * 获取搜索历史
     */
    fun fetchHistory() {
        mvpView?.onRefreshHistory(getHistoryList())
    }

    /**
     * 保存搜索历史
     */
    fun saveSearchHistory(text: String) {
        val dataStr = SPUtils.getString("key_search", "")
        // An empty store splits into [""], so saving "cat" first gives ["cat", ""], stored as
        // "cat,"; getHistoryList drops the blank piece.
        val list = dataStr.split(",")
        val result = arrayListOf<String>().apply {
            addAll(list)
        }
        val sameList = arrayListOf<String>()
        for (k in list) {
            if (TextUtils.equals(k, text)) sameList.add(k)
        }

        // remove drops one occurrence per call and sameList holds one entry per duplicate, so all
        // copies go: ["a","b","a"] with text "a" gives ["b"], then ["a","b"] after the insert.
        for (l in sameList) {
            if (result.contains(l)) {
                result.remove(l)
            }
        }

        result.add(0, text)
        // Joins with commas and no trailing separator.
        val sBuffer = StringBuilder()
        for (i in result.indices) {
            val item = result[i]
            sBuffer.append(item)
            if (i < result.size - 1) sBuffer.append(",")
        }
        LogUtils.d(sBuffer.toString())
        SPUtils.putString("key_search", sBuffer.toString())
        fetchHistory()
    }

    private fun getHistoryList(): ArrayList<String> {
        val list = ArrayList<String>()
        val dataStr = SPUtils.getString("key_search", "")
        val split = dataStr.split(",")
        if (split.isNotEmpty()) {
            // Blank pieces, such as those left by an empty store or adjacent commas, are skipped.
            split.filter { it.isNotBlank() }.forEach {
                list.add(it)
            }
        }
        return list
    }

    private fun clearSearchHistory() {
        SPUtils.remove("key_search")
    }

    fun removeHistory(str: String) {
        val dataStr = SPUtils.getString("key_search", "")
        // split() may return an immutable single-element list, so copy it
        val list = ArrayList(dataStr.split(","))
        // Same duplicate removal as saveSearchHistory, but nothing is re-added, so every copy of
        // str disappears.
        val sameList = arrayListOf<String>()
        for (k in list) {
            if (TextUtils.equals(k, str)) sameList.add(k)
        }

        for (l in sameList) {
            if (list.contains(l)) {
                list.remove(l)
            }
        }

        val sBuffer = StringBuilder()
        for (i in list.indices) {
            val item = list[i]
            sBuffer.append(item)
            if (i < list.size - 1) sBuffer.append(",")
        }
        LogUtils.d(sBuffer.toString())
        SPUtils.putString("key_search", sBuffer.toString())
        fetchHistory()
    }

    /**
     * 热词推荐
     */
    fun fetchHotTag() {
        // Disposing the old observer keeps a slower earlier response from overwriting newer tags.
        disposableObserver?.dispose()
        disposableObserver = object : DefaultDisposableObserver<BaseResult<WallpaperHotSearchList>>() {
            override fun onSuccess(result: BaseResult<WallpaperHotSearchList>?) {
                // Only the items of the first keyword group reach the view.
                result?.let { base ->
                    mvpView?.onRefreshHotTag(base.res.keyword[0].items)
                }
            }

            override fun onFailure(throwable: Throwable?) {
                LogUtils.e("Search onError:$throwable")
            }
        }
        RetrofitHelper.getInstance()
                .createService(IApiService::class.java)
                .getHotTag()
                .compose(DefaultScheduler.getDefaultTransformer())
                .subscribe(disposableObserver!!)
    }

    /**
     * 跳转搜索结果页面
     */
    fun searchWallpaper(str: String) {
        // History is saved before navigating, so the list is already current when the user
        // returns.
        saveSearchHistory(str)
        mvpView?.startResult(str)
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        // Stops a pending hot-tag response from reaching a detached view.
        disposableObserver?.dispose()
    }
}
