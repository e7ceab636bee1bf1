/*
 * Shows Avatar items in a three-column grid with pull-to-refresh and adapter-driven load-more, and
 * leaves the requests to HotPresenter. The fragment calls the presenter through loadData,
 * loadMore, stopRequest and reloadIfNull. The presenter answers through the IHot callbacks:
 * refresh replaces the adapter data, loadMore appends and either re-arms or ends paging, and
 * loadFailed closes whichever indicator was open. The fragment also reports cId, requestType and a
 * paging offset from getCurrentSkip, which counts only non-ad rows. A tap opens
 * AvatarDetailsActivity with the ad rows removed and the position shifted to match.
 */
package com.norvavan.avatar.ui.tab.hot

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.norvavan.avatar.R
import com.norvavan.avatar.greendao.Avatar
import com.norvavan.avatar.ui.adapter.SimpleImageAdapter
import com.norvavan.avatar.ui.avatardetail.AvatarDetailsActivity
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cherish.basekit.router.Router
import com.cherish.basekit.utils.LogUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.Serializable

/**
 * 热门
 */
@CreatePresenter(HotPresenter::class)
class TabFragmentHot : MvpLazyFragment<IHot, HotPresenter>(), IHot {
    override var requestType: Int = 0
        private set
    private var cid: String? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var adapter: SimpleImageAdapter

    override fun bindView() {
        recyclerView = findViewById(R.id.recyclerView)
        refreshLayout = findViewById(R.id.refreshLayout)

        // The adapter starts empty; rows arrive later through refresh and loadMore.
        val dataList: MutableList<Avatar> = ArrayList()
        val mAdapter = SimpleImageAdapter(mActivity, dataList)
        recyclerView.layoutManager = GridLayoutManager(mActivity, 3)
        mAdapter.bindToRecyclerView(recyclerView)
        // items of view type 333 take the whole row
        mAdapter.setSpanSizeLookup { gridLayoutManager, position ->
            if (mAdapter.getItemViewType(position) == 333) {
                3
            } else {
                1
            }
        }
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mAdapter.setEnableLoadMore(true)
        mAdapter.setPreLoadNumber(9)
        mAdapter.setOnLoadMoreListener({ mvpPresenter.loadMore() }, recyclerView)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val list = ArrayList<Avatar>()
            // ads before the clicked item are left out of the detail list
            val adCount = (0 until mAdapter.data.size).takeWhile { it < position }.count {
                mAdapter.data[it].flagIsAd
            }
            mAdapter.data.forEach { avatar ->
                if (!avatar.flagIsAd) {
                    list.add(avatar)
                }
            }

            // Example: with data [A, ad, B, C], a tap on C at position 3 gives adCount 1, list [A,
            // B, C] and avatar_pos 2, which still points at C.
            Router.newIntent(mActivity)
                .putSerializable("avatar_list", list as Serializable)
                .to(AvatarDetailsActivity::class.java)
                .putInt("avatar_pos", position - adCount)
                .launch()
        }
        // The field is assigned only here, so getCurrentSkip, refresh, loadMore and loadFailed all
        // need bindView to have run first.
        this.adapter = mAdapter

        refreshLayout.setOnRefreshListener {
            mvpPresenter.loadData()
        }
    }

    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        arguments?.let {
            cid = it.getString("cid", null)
            // Selects the "order" the presenter sends: 0 hot, 1 new.
            requestType = it.getInt("request_type", 0)
        }
    }

    override val cId: String? get() {
        return cid
    }

    /**
     * Gives the presenter the offset for the next page. Ten server rows plus one ad row yield 10,
     * not 11, and null entries are skipped as well.
     */
    override fun getCurrentSkip(): Int {
        var count = 0
        this.adapter.data.forEach {
            if (it != null && !it.flagIsAd) count++
        }
        return count
    }

    override fun loadData() {
        LogUtils.d("loadData----->${this.javaClass.simpleName}")
        mvpPresenter.loadData()
    }

    /**
     * Cancels the presenter's current request whenever the tab becomes hidden.
     */
    override fun onUserInvisible() {
        super.onUserInvisible()
        mvpPresenter.stopRequest()
    }

    override fun reloadData() {
        mvpPresenter.reloadIfNull()
        LogUtils.d("reloadData--->${this.javaClass.simpleName}")
    }

    /**
     * Makes the same presenter call as reloadData without the log line, and is public so other
     * classes can trigger it.
     */
    fun forceReload() {
        mvpPresenter.reloadIfNull()
    }

    override fun refresh(list: List<Avatar>) {
        this.adapter.replaceData(list)
        refreshLayout.finishRefresh()
    }

    /**
     * When hasMore is true, loadMoreComplete keeps load-more armed. When it is false, loadMoreEnd
     * puts the adapter into its ended state, so no further load-more is triggered.
     */
    override fun loadMore(hasMore: Boolean, list: List<Avatar>) {
        this.adapter.addData(list)
        if (hasMore) {
            adapter.loadMoreComplete()
        } else {
            adapter.loadMoreEnd()
        }
    }

    override fun loadFailed(isLoadMore: Boolean) {
        // Ends the pull-to-refresh indicator, or lets the load-more row offer a retry.
        if (isLoadMore) adapter.loadMoreFail() else refreshLayout.finishRefresh()
    }

    override fun setLayoutResId(): Int {
        return R.layout.layout_refresh_list
    }
}
