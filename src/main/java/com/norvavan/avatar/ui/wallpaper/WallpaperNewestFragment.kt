/*
 * Shows a three-column grid of wallpapers that the presenter fills page by page. Pull-to-refresh
 * replaces the list through onFetchWallPaper, and scrolling near the end appends a page through
 * onLoadMoreWallPaper. The presenter reads the category id, request type and currentSkip back
 * through the view interface to build its requests. The data can mix ad entries with wallpapers:
 * ads are left out of currentSkip and of the detail screen's list.
 */
package com.norvavan.avatar.ui.wallpaper

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.norvavan.avatar.R
import com.norvavan.avatar.greendao.WallPaperEntity
import com.norvavan.avatar.ui.adapter.WallpaperAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cherish.basekit.router.Router
import com.cherish.basekit.utils.LogUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

@CreatePresenter(PresenterNewest::class)
class WallpaperNewestFragment : MvpLazyFragment<ViewNewest, PresenterNewest>(), ViewNewest {

	private lateinit var recyclerView: RecyclerView
	private lateinit var adapter: WallpaperAdapter
	private lateinit var refreshLayout: SmartRefreshLayout
	/**
	 * Read from the fragment arguments in handleArguments; stays null or 0 when no arguments are
	 * passed.
	 */
	private var cid: String? = null
	private var requestType: Int = 0

	override fun bindView() {
		recyclerView = findViewById(R.id.recyclerView)
		refreshLayout = findViewById(R.id.refreshLayout)

		adapter = WallpaperAdapter(activity!!, mutableListOf())
		val layoutManager = GridLayoutManager(mActivity, 3)
		// Items of view type 333 span the whole row
		adapter.spanSizeLookup =
				BaseQuickAdapter.SpanSizeLookup { gridLayoutManager: GridLayoutManager?, i: Int ->
					when (adapter.getItemViewType(i)) {
						// The value 3 must match the span count given to GridLayoutManager,
						// otherwise such items would not fill the row; every other type takes one
						// of the three columns.
						333 -> return@SpanSizeLookup 3
						else -> return@SpanSizeLookup 1
					}
				}
		recyclerView.layoutManager = layoutManager
		adapter.bindToRecyclerView(recyclerView)

		(recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

		// The detail screen gets only non-ad entries, so the tapped adapter position is shifted by
		// the number of ads before it. For example, tapping position 5 with ads at 1 and 3 gives
		// adSkip 2 and opens index 3.
		adapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
			//计算以下前面有几个广告位，跳过计算
			var adSkip = 0
			for (i in 0 until position) {
				if (adapter.data[i].isAdFlag) {
					adSkip++
				}
			}
			val itemList = arrayListOf<WallPaperEntity>()
			adapter.data.forEach {
				if (!it.isAdFlag) {
					itemList.add(it)
				}
			}
			Router.newIntent(mActivity)
					.putSerializable("wallpaper_list", itemList)
					.to(WallpaperDetailsActivity::class.java)
					.putInt("wallpaper_pos", position - adSkip)
					.launch()
		}
		// Load-more starts when the last 4 items come into view (preLoadNumber), not only at the
		// very end.
		adapter.setOnLoadMoreListener({ mvpPresenter.loadMore() }, recyclerView)
		adapter.preLoadNumber = 4
		refreshLayout.setOnRefreshListener { mvpPresenter.loadData() }
	}

	override fun handleArguments(arguments: Bundle?) {
		super.handleArguments(arguments)
		if (arguments != null) {
			cid = arguments.getString("cid")
			requestType = arguments.getInt("request_type", 0)
		}
	}

	override fun getCid(): String? {
		return cid
	}

	override fun getRequestType(): Int {
		return requestType
	}

	override fun loadData() {
		mvpPresenter.loadData()

		LogUtils.d("loadData----->" + this.javaClass.simpleName)
	}

	override fun reloadData() {
		mvpPresenter.reloadIfNull()

		LogUtils.d("reloadData--->" + this.javaClass.simpleName)
	}

	override fun onUserInvisible() {
		super.onUserInvisible()
		// Stops pending requests while the page is hidden, so their results do not arrive on an
		// invisible list.
		mvpPresenter.stopRequest()
	}

	/**
	 * Counts only non-null, non-ad entries. For example, 30 wallpapers and 3 ad rows give 30.
	 */
	override val currentSkip: Int get() {
		var count = 0
		adapter.data.forEach {
			if (it != null && !it.isAdFlag) {
				count++
			}
		}
		return count
	}

	override fun onFetchWallPaper(list: List<WallPaperEntity>) {
		// Discards all earlier pages; the refresh indicator stops only here or in
		// onLoadWallPaperFailed.
		adapter.replaceData(list)
		refreshLayout.finishRefresh()
	}

	override fun onLoadMoreWallPaper(hasMore: Boolean, list: List<WallPaperEntity>) {
		adapter.addData(list)
		// With no further pages, loadMoreEnd stops the load-more listener from firing again.
		if (hasMore) {
			adapter.loadMoreComplete()
		} else {
			adapter.loadMoreEnd()
		}
	}

	override fun onLoadWallPaperFailed(isLoadMore: Boolean) {
		// Ends the pull-to-refresh indicator, or lets the load-more row offer a retry.
		if (isLoadMore) adapter.loadMoreFail() else refreshLayout.finishRefresh()
	}

	override fun setLayoutResId(): Int {
		return R.layout.layout_refresh_list
	}

	fun forceReload() {
		mvpPresenter.reloadIfNull()
	}
}
