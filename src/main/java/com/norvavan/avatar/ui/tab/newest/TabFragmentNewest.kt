/*
 * Shows wallpapers in a three-column grid with pull-to-refresh and paged loading, while the
 * presenter does the fetching. bindView must run first, because the lateinit fields it fills are
 * used by getCurrentSkip and the result callbacks. The presenter reads cid, request type and the
 * current skip through the view methods. It answers through onFetchWallPaper, onLoadMoreWallPaper
 * or onLoadWallPaperFailed. Ad entries can sit in the list, so the skip count and the detail
 * position both leave them out.
 */
package com.norvavan.avatar.ui.tab.newest

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import android.view.View
import com.norvavan.avatar.R
import com.norvavan.avatar.greendao.WallPaperEntity
import com.norvavan.avatar.ui.adapter.WallpaperAdapter
import com.norvavan.avatar.ui.wallpaperdetail.WallpaperDetailsActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cherish.basekit.router.Router
import com.cherish.basekit.utils.LogUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

@CreatePresenter(NewestPresenter::class)
class TabFragmentNewest : MvpLazyFragment<NewestView, NewestPresenter>(), NewestView {

    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var adapter: WallpaperAdapter
    /**
     * Taken from the "cid" argument and handed out through getCid. It stays null when the argument
     * is missing, and requestType stays 0.
     */
    private var cid: String? = null
    private var requestType: Int = 0

    override fun bindView() {
        recyclerView = findViewById(R.id.recyclerView)
        refreshLayout = findViewById(R.id.refreshLayout)

        val data = ArrayList<WallPaperEntity>()
        val adapter = WallpaperAdapter(mActivity, data)
        val layoutManager = GridLayoutManager(mActivity, 3)
        recyclerView.layoutManager = layoutManager
        adapter.bindToRecyclerView(recyclerView)
        // With change animations off, items updated in place do not cross-fade.
        val itemAnimator = recyclerView.itemAnimator as SimpleItemAnimator
        itemAnimator.supportsChangeAnimations = false
        adapter.setEnableLoadMore(true)
        // The next page is requested once scrolling comes within six items of the end.
        adapter.setPreLoadNumber(6)
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            mvpPresenter.loadMore()
        }, recyclerView)
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                baseAdapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                // Ads before the clicked item are not part of the detail list, so shift the position
                var adOffset = 0
                // Example: items [w0, ad, w1, w2] clicked at 3 give adOffset 1, so the detail
                // screen opens at index 2 of [w0, w1, w2], which is w2.
                for (index in adapter.data.indices) {
                    if (index >= position) break
                    if (adapter.data[index].isAdFlag) {
                        adOffset++
                    }
                }
                // The detail screen receives every loaded non-ad wallpaper plus an index into that
                // list, not only the clicked item.
                val wallpaperList = ArrayList<WallPaperEntity>(adapter.data.filter {
                    !it.isAdFlag
                })
                Router.newIntent(mActivity)
                    .putSerializable("wallpaper_list", wallpaperList)
                    .to(WallpaperDetailsActivity::class.java)
                    .putInt("wallpaper_pos", position - adOffset)
                    .launch()
            }
        }

        // The field, not the local, is what getCurrentSkip and the presenter callbacks use.
        this.adapter = adapter
        refreshLayout.setOnRefreshListener {
            mvpPresenter.loadData()
        }
    }

    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        arguments?.run {
            cid = getString("cid")
            requestType = getInt("request_type", 0)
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
        LogUtils.d("loadData----->${javaClass.simpleName}")
    }

    override fun reloadData() {
        // Delegates to reloadIfNull rather than loadData. forceReload does the same without
        // logging.
        mvpPresenter.reloadIfNull()
        LogUtils.d("reloadData--->${javaClass.simpleName}")
    }

    fun forceReload() {
        mvpPresenter.reloadIfNull()
    }

    override fun onUserInvisible() {
        super.onUserInvisible()
        // Any pending request is stopped while the fragment is out of view.
        mvpPresenter.stopRequest()
    }

    override fun getCurrentSkip(): Int {
        // This is the paging offset and counts real wallpapers only, so 30 loaded items including
        // 3 ads give 27.
        return adapter.data.filter { it != null }.count { !it.isAdFlag }
    }

    override fun onFetchWallPaper(list: List<WallPaperEntity>) {
        // Replaces everything shown, ads included, with the new first page.
        adapter.replaceData(list)
        refreshLayout.finishRefresh()
    }

    override fun onLoadMoreWallPaper(hasMore: Boolean, list: List<WallPaperEntity>) {
        // After appending, load-more stays enabled while hasMore is true; otherwise the
        // end-of-list state is shown.
        adapter.addData(list)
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
}
