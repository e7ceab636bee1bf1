/*
 * Shows wallpaper search results for the keyword passed in the intent extra "key", in a
 * three-column grid. It asks the presenter for the first page at startup and for more pages as the
 * user scrolls. The presenter answers through onSearchResult, which replaces the list, and through
 * onMoreResult or onMoreResultFailed, which append rows or offer a retry. A tap opens the details
 * screen with only the non-ad entries. currentSkip reports how many real wallpapers are already
 * loaded.
 */
package com.norvavan.avatar.ui.wallpaper

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvavan.avatar.R
import com.norvavan.avatar.greendao.WallPaperEntity
import com.norvavan.avatar.ui.AbsMvpAppCompatActivity
import com.norvavan.avatar.ui.adapter.WallpaperAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.router.Router
import com.cherish.basekit.statusbar.ImmersionBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout

@CreatePresenter(PresenterResult::class)
class WallpaperSearchResultActivity : AbsMvpAppCompatActivity<ViewResult, PresenterResult>(), ViewResult {

    private lateinit var mAdapter: WallpaperAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)

        val key = intent.getStringExtra("key")

        ImmersionBar.with(this).barColor(R.color.colorPrimary).statusBarDarkFont(false, 0.2f).fitsSystemWindows(true).init()
        findViewById<RecyclerView>(R.id.rvResult).layoutManager = GridLayoutManager(this, 3)
        val adapter = WallpaperAdapter(this, ArrayList())
        adapter.bindToRecyclerView(findViewById(R.id.rvResult))
        adapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View?, i: Int ->
            // Ads before the clicked item are dropped from the details list, so shift the position
            val adCount = adapter.data.take(i).count { it.isAdFlag }
            val list: ArrayList<WallPaperEntity> = ArrayList(adapter.data.filter { !it.isAdFlag })
            // Example: tapping position 5 with ads at positions 1 and 3 gives an adCount of 2, so
            // the details screen opens at index 3 of the ad-free list.
            Router.newIntent(this)
                    .putSerializable("wallpaper_list", list)
                    .to(WallpaperDetailsActivity::class.java)
                    .putInt("wallpaper_pos", i - adCount)
                    .launch()
        }

        adapter.setEmptyView(R.layout.view_empty, findViewById(R.id.refreshLayout))
        adapter.emptyView?.findViewById<TextView>(R.id.tv_empty)?.text = "没有搜索结果，请更换关键词后重试！"

        // Load-more fires when the user scrolls within four items of the end, and each call passes
        // the original key so paging continues the same search.
        adapter.setPreLoadNumber(4)
        adapter.setOnLoadMoreListener({ getMvpPresenter().loadMoreWallpaper(key) }, findViewById(R.id.rvResult))
        // This must be assigned before searchWallpaper runs, because every result callback reads
        // mAdapter.
        mAdapter = adapter

        mvpPresenter.searchWallpaper(key)
        findViewById<TextView>(R.id.tvTitle).text = key

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the status bar state that ImmersionBar.with(this) set up in onCreate.
        ImmersionBar.with(this).destroy()
    }

    override fun onSearchResult(list: List<WallPaperEntity>) {
        mAdapter.replaceData(list)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

    override fun onMoreResult(hasMore: Boolean, list: List<WallPaperEntity>) {
        mAdapter.addData(list)
        // loadMoreComplete keeps load-more enabled for the next scroll, while loadMoreEnd shows
        // the end footer and stops further load-more calls.
        if (hasMore) {
            mAdapter.loadMoreComplete()
        } else {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreResultFailed() {
        // The load-more row offers a retry.
        mAdapter.loadMoreFail()
    }

    /**
     * Counts only real wallpapers, skipping null and ad entries: 30 loaded rows with 3 ads report
     * 27.
     */
    override val currentSkip: Int get() {
        return mAdapter.data.filterNotNull()
                .filter {
                    !it.isAdFlag
                }.size
    }

}
