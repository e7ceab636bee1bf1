/*
 * Shows wallpaper search results for the keyword passed in the intent under "key", in a
 * three-column grid. onCreate sets up the adapter and asks the presenter for the first page; the
 * view callbacks then replace the list, append a page or mark the load-more row. currentSkip
 * reports how many non-ad items are loaded. mAdapter must be assigned before searchWallpaper runs,
 * because the callbacks and currentSkip read it.
 */
package com.norvavan.avatar.ui.wallpaperresult

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.norvavan.avatar.R
import com.norvavan.avatar.greendao.WallPaperEntity
import com.norvavan.avatar.ui.adapter.WallpaperAdapter
import com.norvavan.avatar.ui.wallpaperdetail.WallpaperDetailsActivity
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpAppCompatActivity
import com.cherish.basekit.router.Router
import com.cherish.basekit.statusbar.ImmersionBar

@CreatePresenter(ResultPresenter::class)
class SearchResultActivity : MvpAppCompatActivity<ResultView, ResultPresenter>(),
    ResultView {

    /**
     * Assigned in onCreate before the first presenter request; reading it earlier throws, since it
     * is lateinit.
     */
    private lateinit var mAdapter: WallpaperAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        ImmersionBar.with(this).barColor(R.color.colorPrimary).statusBarDarkFont(false, 0.2f)
            .fitsSystemWindows(true).init()
        val key = intent.getStringExtra("key")
        findViewById<RecyclerView>(R.id.rvResult).layoutManager = GridLayoutManager(this, 3)
        val adapter = WallpaperAdapter(this, ArrayList())
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rvResult))
        adapter.setOnItemClickListener { _, _, position ->
            val wallpapers = arrayListOf<WallPaperEntity>()
            // Ads are left out of the detail list, so the position is shifted by the ads before it
            val adIndexes = adapter.data.indices.takeWhile { it < position }.filter { adapter.data[it].isAdFlag }
            adapter.data.forEach {
                if (!it.isAdFlag) {
                    wallpapers.add(it)
                }
            }
            // Example: data [w, ad, w, w] and a tap at position 3 finds one ad before it, so
            // wallpaper_pos is 2, the same wallpaper's index in the ad-free list.
            Router.newIntent(this@SearchResultActivity)
                .putSerializable("wallpaper_list", wallpapers)
                .to(WallpaperDetailsActivity::class.java)
                .putInt("wallpaper_pos", position - adIndexes.size)
                .launch()
        }
        adapter.setEmptyView(R.layout.view_empty)
        // Load-more starts while 6 items are still left before the end of the list.
        adapter.setPreLoadNumber(6)
        adapter.setOnLoadMoreListener({
            mvpPresenter.loadMoreWallpaper(key)
        }, findViewById<RecyclerView>(R.id.rvResult))
        mAdapter = adapter
        // getStringExtra gives null when the extra is absent, and that null is passed on
        // unchanged.
        mvpPresenter.searchWallpaper(key)
        findViewById<TextView>(R.id.tvTitle).text = key
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }
    }

    override fun onSearchResult(list: List<WallPaperEntity>) {
        // Replacing drops every earlier item, ads included, so currentSkip restarts from this
        // list.
        mAdapter.replaceData(list)
    }

    override fun onMoreResult(hasMore: Boolean, list: List<WallPaperEntity>) {
        mAdapter.addData(list)
        // loadMoreComplete keeps paging active; loadMoreEnd stops further load-more calls.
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

    override val currentSkip: Int get() {
        return mAdapter.data.count { it != null && !it.isAdFlag }
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
    }
}
