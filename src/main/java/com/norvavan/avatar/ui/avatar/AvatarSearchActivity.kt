/*
 * A search screen for avatars where the user can type a keyword, pick one from the history list or
 * tap a hot tag, and each of these search paths ends in mvpPresenter.searchAvatar. The presenter
 * answers through the ViewSearch callbacks: onRefreshHistory fills the history list,
 * onRefreshHotTag rebuilds the tag views, and startResult opens AvatarSearchResultActivity with
 * the keyword under "key". onCreate creates mAdapter before it calls fetchHistory, because the
 * history callback writes into the adapter. A banner ad is loaded only for users who are not
 * logged-in VIPs, and it is released in onDestroy.
 */
package com.norvavan.avatar.ui.avatar

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvavan.avatar.R
import com.norvavan.avatar.ui.AbsMvpAppCompatActivity
import com.norvavan.avatar.ui.adapter.SearchHistoryAdapter
import com.norvavan.avatar.ui.widget.FlowLayout
import com.norvavan.avatar.user.UserLoginManager
import com.ark.adkit.basics.data.ADMetaData
import com.ark.adkit.polymers.polymer.ADTool
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.router.Router
import com.cherish.basekit.statusbar.ImmersionBar

import kotlinx.android.synthetic.main.activity_search.*

@CreatePresenter(PresenterSearch::class)
class AvatarSearchActivity : AbsMvpAppCompatActivity<ViewSearch, PresenterSearch>(), ViewSearch {

    // Assigned in onCreate before fetchHistory runs; a history callback arriving before that would
    // throw UninitializedPropertyAccessException.
    private lateinit var mAdapter: SearchHistoryAdapter
    // Set only by the banner callback, so it stays null for VIP users, and the safe call in
    // onDestroy skips that case.
    private var mAdMetaData: ADMetaData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        ImmersionBar.with(this)
            .barColor(R.color.windowBackground)
            .statusBarDarkFont(true, 0.2f)
            .fitsSystemWindows(true)
            .init()
        // With an empty field the button closes the screen instead of searching; otherwise the
        // untrimmed text is searched, so a field holding only spaces is still sent.
        btnSearch.setOnClickListener {
            if (etSearch.text.toString().isEmpty()) {
                finish()
            } else {
                mvpPresenter.searchAvatar(etSearch.text.toString())
            }
        }

        mAdapter = SearchHistoryAdapter(ArrayList())
        // Only the delete control inside a row is handled; if getItem returns null for the
        // position, nothing is removed.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.btnDelKey -> mAdapter.getItem(position)?.let { mvpPresenter.removeHistory(it) }
            }
        }
        // The keyword is copied into the field with the cursor at its end before searching, so the
        // field shows what was searched.
        mAdapter.setOnItemClickListener { _, _, position ->
            val keyword = mAdapter.getItem(position)
            if (keyword != null) {
                etSearch.setText(keyword)
                etSearch.setSelection(keyword.length)
                mvpPresenter.searchAvatar(keyword)
            }
        }

        rvHistory.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvHistory.adapter = mAdapter
        // Only ACTION_DOWN of Enter searches, so one press searches once rather than on both down
        // and up; returning false leaves the event unconsumed, and unlike the button an empty
        // field is still passed to searchAvatar.
        etSearch.setOnKeyListener { _, i, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                mvpPresenter.searchAvatar(etSearch.text.toString())
            }
            false
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Keeps the controls in step with the click handler: at length 0 btnDel is hidden and
            // the button shows its close label; any text shows btnDel and the search label.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val len = s?.toString()?.length ?: 0
                btnDel.visibility = if (len == 0) View.GONE else View.VISIBLE
                btnSearch.text = if (len == 0) "取消" else "搜索"
            }
        })

        // Setting empty text fires onTextChanged with length 0, which hides btnDel again.
        btnDel.setOnClickListener {
            etSearch.setText("")
        }

        mvpPresenter.fetchHistory()

        loadBanner()
    }

    private fun loadBanner() {
        val adContainer: FrameLayout = ad
        // Short-circuiting means getUser is only reached once isLogin is true; a logged-out user,
        // or a logged-in non-VIP, gets the banner.
        if (!UserLoginManager.isLogin() || !UserLoginManager.getUser().isVip()) {
            ADTool.getADTool().manager.nativeWrapper.loadBannerWithController(
                this,
                adContainer
            ) { view ->
                mAdMetaData = view
            }
        }
    }

    override fun onRefreshHistory(list: List<String>) {
        mAdapter.replaceData(list)
    }

    override fun onRefreshHotTag(list: List<String>) {
        addHotTag(list)
    }

    // Clearing the layout first keeps repeated refreshes from appending duplicate tags; inflating
    // with attachToRoot false returns the TextView itself, which addView then attaches.
    private fun addHotTag(hotList: List<String>) {
        val lf: LayoutInflater = LayoutInflater.from(this)
        val flowLayout: FlowLayout = flowLayout

        flowLayout.removeAllViews()
        for (item in hotList) {
            val tv: TextView = lf.inflate(
                R.layout.tag_tv,
                flowLayout,
                false
            ) as TextView
            tv.text = item
            flowLayout.addView(tv)
            // Each listener captures its own item, so a tap searches that tag's text.
            tv.setOnClickListener {
                etSearch.setText(item)
                etSearch.setSelection(item.length)
                mvpPresenter.searchAvatar(item)
            }
        }
    }

    override fun startResult(string: String) {
        Router.newIntent(this)
            .to(AvatarSearchResultActivity::class.java)
            .putString("key", string)
            .launch()
    }

    // Releases the status bar setup and the banner's resources, if a banner was loaded.
    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
        mAdMetaData?.onDestroy()
    }
}
