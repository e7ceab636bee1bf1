/*
 * Search screen with a text field, a history list and a block of hot tags. Each of these inputs
 * ends in the presenter's searchWallpaper. The presenter answers through onRefreshHistory,
 * onRefreshHotTag and startResult, and startResult opens the result screen with the query under
 * "key". A banner ad is loaded for users who are not logged in or not VIP, and its metadata is
 * released in onDestroy.
 */
package com.norvavan.avatar.ui.wallpaper

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvavan.avatar.R
import com.norvavan.avatar.ui.adapter.SearchHistoryAdapter
import com.norvavan.avatar.ui.widget.FlowLayout
import com.norvavan.avatar.user.UserLoginManager
import com.ark.adkit.basics.data.ADMetaData
import com.ark.adkit.polymers.polymer.ADTool
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpAppCompatActivity
import com.cherish.basekit.router.Router
import com.cherish.basekit.statusbar.ImmersionBar

@CreatePresenter(PresenterSearch::class)
class WallpaperSearchActivity : MvpAppCompatActivity<ViewSearch, PresenterSearch>(), ViewSearch {

	private lateinit var mAdapter: SearchHistoryAdapter
	private var mAdMetaData: ADMetaData? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_search)
		ImmersionBar.with(this)
				.barColor(R.color.windowBackground)
				.statusBarDarkFont(true, 0.2f)
				.fitsSystemWindows(true)
				.init()

		// When the field is empty the button acts as cancel and closes the screen; its label is
		// switched to match in onTextChanged.
		findViewById<TextView>(R.id.btnSearch).setOnClickListener {
			if (findViewById<EditText>(R.id.etSearch).text.toString().isEmpty()) {
				this.finish()
			} else {
				mvpPresenter.searchWallpaper(findViewById<EditText>(R.id.etSearch).text.toString())
			}
		}
		findViewById<RelativeLayout>(R.id.rl_hot).visibility = View.VISIBLE
		// Asks the presenter for hot tags again; addHotTag then replaces the shown tags.
		findViewById<TextView>(R.id.btnNext).setOnClickListener { mvpPresenter.fetchHotTag() }

		val historyAdapter = SearchHistoryAdapter(mutableListOf())
		historyAdapter.setOnItemChildClickListener { adapter, view, position ->
			when (view.id) {
				R.id.btnDelKey -> {
					// mAdapter is the same instance as historyAdapter; it is assigned further
					// down, before any click can happen.
					val item = mAdapter.getItem(position)
					if (item != null) {
						mvpPresenter.removeHistory(item)
					}
				}
			}
		}

		// Tapping a history entry puts it into the field, moves the cursor to its end, and
		// searches it right away.
		historyAdapter.setOnItemClickListener { adapter, view, position ->
			val item = mAdapter.getItem(position)
			if (item != null) {
				findViewById<EditText>(R.id.etSearch).setText(item)
				findViewById<EditText>(R.id.etSearch).setSelection(item.length)
				mvpPresenter.searchWallpaper(item)
			}
		}
		mAdapter = historyAdapter
		val rvHistory = findViewById<RecyclerView>(R.id.rvHistory)
		rvHistory.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
		rvHistory.adapter = mAdapter

		val etSearch = findViewById<EditText>(R.id.etSearch)
		// Reacts only to ACTION_DOWN, so one Enter press starts one search. Returning false leaves
		// the event unconsumed, so the EditText still handles the key.
		etSearch.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent ->
			//这个部分是回车监听
			if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
				mvpPresenter.searchWallpaper(findViewById<EditText>(R.id.etSearch).text.toString())
			}
			false
		}
		etSearch.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {

			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				val currentLength = s?.toString()?.length ?: 0
				// The clear icon is hidden whenever the field is empty, whether it was emptied by
				// typing, by btnDel or by setText.
				findViewById<ImageView>(R.id.btnDel).visibility = if (currentLength == 0) View.GONE else View.VISIBLE
				findViewById<TextView>(R.id.btnSearch).text = if (currentLength != 0) "搜索" else "取消"
			}
		})
		findViewById<ImageView>(R.id.btnDel).setOnClickListener { findViewById<EditText>(R.id.etSearch).setText("") }

		// Fills the hot tags and the history once when the screen is created.
		mvpPresenter.fetchHotTag()
		mvpPresenter.fetchHistory()

		loadBanner()
	}

	private fun loadBanner() {
		val container = findViewById<FrameLayout>(R.id.ad)
		// The callback keeps the ad data so onDestroy can release it; for logged-in VIP users no
		// banner is requested.
		if (!UserLoginManager.isLogin() || !UserLoginManager.getUser().isVip()) {
			ADTool.getADTool().manager.nativeWrapper.loadBannerWithController(this, container) { data ->
				mAdMetaData = data
			}
		}
	}

	override fun onRefreshHistory(list: List<String>) {
		mAdapter.replaceData(list)
	}

	override fun onRefreshHotTag(list: List<String>) {
		addHotTag(list)
	}

	private fun addHotTag(hotList: List<String>) {
		val mInflater = LayoutInflater.from(this)
		// Old tags are removed first, so a repeated fetch replaces the tags instead of adding to
		// them.
		findViewById<FlowLayout>(R.id.flowLayout).removeAllViews()
		hotList.forEach {
			// Inflating with the FlowLayout as parent but attachToRoot false gives the tag its
			// layout params; addView below attaches it.
			val tv = mInflater.inflate(R.layout.tag_tv,
					findViewById<FlowLayout>(R.id.flowLayout),
					false) as TextView
			tv.text = it
			findViewById<FlowLayout>(R.id.flowLayout).addView(tv)
			//tag标签的点击事件，将keyword添加到搜索框中
			tv.setOnClickListener { v ->
				findViewById<EditText>(R.id.etSearch).setText(it)
				findViewById<EditText>(R.id.etSearch).setSelection(it.length)
				mvpPresenter.searchWallpaper(it)
			}
		}
	}

	override fun startResult(string: String) {
		Router.newIntent(this)
				.to(WallpaperSearchResultActivity::class.java)
				.putString("key", string)
				.launch()
	}

	override fun onDestroy() {
		super.onDestroy()
		ImmersionBar.with(this).destroy()
		// mAdMetaData stays null if no banner was requested or its callback never ran, and then
		// nothing is released.
		mAdMetaData?.onDestroy()
	}
}
