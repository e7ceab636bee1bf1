/*
 * Search screen with a text field, a history list and a flow layout of hot tags. onCreate wires
 * all listeners first, then asks the presenter for hot tags and history, which arrive through
 * onRefreshHotTag and onRefreshHistory. Every way of searching (the button, Enter, tapping a
 * history row, tapping a tag) calls searchWallpaper on the presenter, which saves the history and
 * calls back startResult to open the result screen.
 */
package com.norvavan.avatar.ui.search

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.norvavan.avatar.R
import com.norvavan.avatar.ui.adapter.SearchHistoryAdapter
import com.norvavan.avatar.ui.wallpaperresult.SearchResultActivity
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpAppCompatActivity
import com.cherish.basekit.router.Router
import com.cherish.basekit.statusbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_search.*

@CreatePresenter(SearchPresenter::class)
class SearchActivity : MvpAppCompatActivity<SearchView, SearchPresenter>(), SearchView {

    private lateinit var mAdapter: SearchHistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        ImmersionBar.with(this).barColor(R.color.windowBackground)
                .statusBarDarkFont(true, 0.2f).fitsSystemWindows(true).init()

        btnSearch.setOnClickListener {
            // With empty text the button works as cancel and closes the screen; the text watcher
            // relabels it to match.
            if (etSearch.text.toString().isEmpty()) finish()
            else mvpPresenter.searchWallpaper(etSearch.text.toString())
        }

        // Each response replaces the whole tag layout, so repeated taps never stack tags.
        btnNext.setOnClickListener { mvpPresenter.fetchHotTag() }
        rl_hot.visibility = View.VISIBLE

        // Starts empty and is filled only by onRefreshHistory.
        mAdapter = SearchHistoryAdapter(ArrayList()).apply {
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.btnDelKey -> {
                        // getItem returns null for a position outside the data, and then nothing
                        // is removed.
                        getItem(position)?.let {
                            mvpPresenter.removeHistory(it)
                        }
                    }
                }
            }

            setOnItemClickListener { _, _, position ->
                getItem(position)?.let {
                    // setText fires the text watcher, so the delete button and the button label
                    // update before the search starts; the cursor is then moved to the end.
                    etSearch.setText(it)
                    etSearch.setSelection(it.length)
                    mvpPresenter.searchWallpaper(it)
                }
            }
        }

        rvHistory.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvHistory.adapter = mAdapter

        etSearch.setOnKeyListener { _, keyCode, event ->
            val handle = event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER
            if (handle) mvpPresenter.searchWallpaper(etSearch.text.toString())
            false
        }
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence counts as length 0, which hides the delete button and shows 取消.
                val length = s?.toString()?.length ?: 0
                btnDel.visibility = if (length == 0) View.GONE else View.VISIBLE
                btnSearch.text = if (length == 0) "取消" else "搜索"
            }
        })
        btnDel.setOnClickListener {
            // Clearing the field triggers the watcher, which hides this button and switches the
            // label back to 取消.
            etSearch.setText("")
        }
        mvpPresenter.fetchHotTag()
        mvpPresenter.fetchHistory()
    }

    override fun onRefreshHistory(list: List<String>) {
        mAdapter.replaceData(list)
    }

    override fun onRefreshHotTag(list: List<String>) {
        addHotTag(list)
    }

    private fun addHotTag(hotList: List<String>) {
        val inflater = LayoutInflater.from(this)
        // Clears old tags first so each result replaces the previous set.
        flowLayout.removeAllViews()
        hotList.forEach {
            // Inflated with attachToRoot false so the flow layout supplies layout params, then
            // added explicitly below.
            val tv = (inflater.inflate(R.layout.tag_tv, flowLayout, false) as TextView)
            tv.text = it
            flowLayout.addView(tv)
            // Each listener captures its own tag string, so a tap searches for the text shown on
            // that tag.
            tv.setOnClickListener { _ ->
                etSearch.setText(it)
                etSearch.setSelection(it.length)
                mvpPresenter.searchWallpaper(it)
            }
        }
    }

    // The result screen receives the query under the extra "key".
    override fun startResult(string: String) {
        Router.newIntent(this).to(SearchResultActivity::class.java)
                .putString("key", string)
                .launch()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the status bar setup made in onCreate.
        ImmersionBar.with(this).destroy()
    }
}
