/*
 * Shows avatars in a three-column grid with pull-to-refresh and adapter-driven paging. Every
 * request goes to PresenterHot, and results come back through the ViewHot callbacks. The presenter
 * reads cId, getRequestType and currentSkip from this fragment. refresh replaces the list,
 * loadMore appends and records whether more pages remain, and loadFailed ends the matching
 * indicator. Tapping an item opens AvatarDetailsActivity with the ad-free list.
 */
package com.norvavan.avatar.ui.avatar

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.norvavan.avatar.R
import com.norvavan.avatar.greendao.Avatar
import com.norvavan.avatar.ui.adapter.SimpleImageAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cherish.basekit.router.Router
import com.cherish.basekit.utils.LogUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.Serializable

@CreatePresenter(PresenterHot::class)
class AvatarHotFragment : MvpLazyFragment<ViewHot, PresenterHot>(), ViewHot {

    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var adapter: SimpleImageAdapter

    private var cid: String? = null
    private var requestType = 0

    override fun setLayoutResId(): Int = R.layout.layout_refresh_list

    override fun bindView() {
        recyclerView = findViewById(R.id.recyclerView)
        refreshLayout = findViewById(R.id.refreshLayout)
        // Kept local so the lambdas below capture it; the adapter field is only assigned at the
        // end of bindView, so currentSkip must not be read before then.
        val adapter = SimpleImageAdapter(activity!!, mutableListOf())
        recyclerView.layoutManager = GridLayoutManager(mActivity, 3)
        adapter.bindToRecyclerView(recyclerView)
        // Items whose view type is 333 span all three columns; every other item takes one.
        adapter.setSpanSizeLookup { _, pos ->
            if (adapter.getItemViewType(pos) == 333) 3 else 1
        }
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        adapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, _, i ->
                val list: MutableList<Avatar> = mutableListOf()
                // Ads before the clicked item are left out of the detail list, so shift the position
                var adCount = 0
                (0 until adapter.data.size).takeWhile { it < i }.forEach { p ->
                    if (adapter.data[p].flagIsAd) {
                        adCount += 1
                    }
                }
                adapter.data.forEach {
                    if (!it.flagIsAd) {
                        list.add(it)
                    }
                }
                // Example: data [A, ad, B, C] and a tap on C at i = 3 give adCount 1 and list [A,
                // B, C], so avatar_pos 2 still points at C.
                Router.newIntent(mActivity)
                    .putSerializable("avatar_list", list as Serializable)
                    .to(AvatarDetailsActivity::class.java)
                    .putInt("avatar_pos", i - adCount)
                    .launch()
            }
        // Load more fires once the user scrolls within seven items of the end, calling the
        // presenter's loadMore.
        adapter.setPreLoadNumber(7)
        adapter.setOnLoadMoreListener(
            BaseQuickAdapter.RequestLoadMoreListener { mvpPresenter.loadMore() },
            recyclerView
        )
        this.adapter = adapter
        refreshLayout.setOnRefreshListener {
            mvpPresenter.loadData()
        }
    }

    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        arguments?.let { bundle ->
            cid = bundle.getString("cid", null)
            requestType = bundle.getInt("request_type", 0)
        }
    }

    override val cId: String? get() {
        return cid
    }

    override fun getRequestType(): Int {
        return requestType
    }

    /**
     * Counts only non-null, non-ad items, so the paging offset ignores ads mixed into the data.
     */
    override val currentSkip: Int get() {
        var count = 0
        adapter.data.forEach {
            if (it != null && !it.flagIsAd) {
                count += 1
            }
        }
        return count
    }

    override fun loadData() {
        LogUtils.d("loadData----->" + this::class.java.simpleName)
        mvpPresenter.loadData()
    }

    override fun onUserInvisible() {
        super.onUserInvisible()
        // Cancels the request in flight once the fragment is hidden from the user.
        mvpPresenter.stopRequest()
    }

    override fun reloadData() {
        mvpPresenter.reloadIfNull()
        LogUtils.d("reloadData--->" + this::class.java.simpleName)
    }

    /**
     * Called from AvatarListActivity.onResume; makes the same presenter call as reloadData,
     * without logging.
     */
    fun forceReload() {
        mvpPresenter.reloadIfNull()
    }

    override fun refresh(list: List<Avatar>) {
        adapter.replaceData(list)
        refreshLayout.finishRefresh()
    }

    override fun loadMore(hasMore: Boolean, list: List<Avatar>) {
        adapter.addData(list)
        // loadMoreComplete keeps the load-more trigger armed for another page; loadMoreEnd marks
        // that no pages remain.
        if (hasMore) {
            adapter.loadMoreComplete()
        } else {
            adapter.loadMoreEnd()
        }
        refreshLayout.finishLoadMore()
    }

    override fun loadFailed(isLoadMore: Boolean) {
        // Ends the pull-to-refresh indicator, or lets the load-more row offer a retry.
        if (isLoadMore) adapter.loadMoreFail() else refreshLayout.finishRefresh()
    }
}
