/*
 * Keeps the search history as one comma-joined string in shared preferences, newest first, and
 * hands the parsed list to the view. Every change rewrites the whole string and then calls
 * fetchHistory so the view shows the update. searchAvatar records the keyword before asking the
 * view to show results.
 */
package com.norvavan.avatar.ui.avatar

import android.text.TextUtils
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.LogUtils
import com.cherish.basekit.utils.SPUtils

class PresenterSearch : MvpPresenter<ViewSearch>(){

    fun fetchHistory() {
        mvpView?.onRefreshHistory(getHistoryList())
    }

    private fun saveSearchHistory(text: String) {
        val saveSearch = SPUtils.getString("key_search_avatar", "")
        val strArr = saveSearch.split(",")
        val list = ArrayList<String>()
        list.addAll(strArr)

        // Every stored copy equal to text is removed before text goes to the front, so "a,b,c"
        // saved with "b" becomes "b,a,c".
        val removeList = strArr.filter {
            TextUtils.equals(it, text)
        }
        for (removeItem in removeList) {
            list.remove(removeItem)
        }
        list.add(0, text)

        val sb = StringBuilder()
        for (i in 0 until list.size) {
            sb.append(list[i])
            if (i < list.size - 1)
                sb.append(",")
        }
        LogUtils.d(sb.toString())
        SPUtils.putString("key_search_avatar", sb.toString())
        fetchHistory()
    }

    private fun getHistoryList(): ArrayList<String> {
        val historyList = ArrayList<String>()
        val saveSearch = SPUtils.getString("key_search_avatar", "")
        val strArr = saveSearch.split(",")
        if (!strArr.isEmpty()) {
            // Blank pieces are dropped. One example is the trailing piece left when "x" is first
            // saved into an empty store, which gives "x,".
            for (str in strArr.filter { !it.isBlank()}) {
                historyList.add(str)
            }
        }
        return historyList
    }

    private fun clearSearchHistory() {
        SPUtils.remove("key_search_avatar")
    }

    fun removeHistory(str: String) {
        val saveSearch = SPUtils.getString("key_search_avatar", "")
        val splits = saveSearch.split(",")
        val list = ArrayList(splits)

        // Every matching entry is removed, and the rest keep their saved order.
        val removeList = splits.filter {
            TextUtils.equals(it, str)
        }
        for (removeItem in removeList) {
            list.remove(removeItem)
        }

        val sb = StringBuilder()
        for (i in 0 until list.size) {
            sb.append(list[i])
            if (i < list.size - 1)
                sb.append(",")
        }
        LogUtils.d(sb.toString())
        SPUtils.putString("key_search_avatar", sb.toString())
        fetchHistory()
    }

    fun searchAvatar(str: String){
        saveSearchHistory(str)
        mvpView?.startResult(str)
    }

}
