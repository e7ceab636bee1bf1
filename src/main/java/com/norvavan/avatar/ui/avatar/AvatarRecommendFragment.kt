/*
 * Shows recommended avatars in a two-column grid of group headers (Level0Item) and their entries
 * (Level1Item), loaded through PresenterRecommend. Paging is driven by the refresh layout, not the
 * adapter. refresh and loadMore replace or append the flat item list and then expand every group
 * so entries stay visible. currentSkip reports how many groups are already shown. Tapping an entry
 * opens AvatarDetailsActivity with up to six entries of its group, converted to Avatar, and the
 * tapped entry's offset among them.
 */
package com.norvavan.avatar.ui.avatar

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.norvavan.avatar.R
import com.norvavan.avatar.bean.Level0Item
import com.norvavan.avatar.bean.Level1Item
import com.norvavan.avatar.greendao.Avatar
import com.norvavan.avatar.ui.adapter.RcmdAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cherish.basekit.router.Router
import com.cherish.basekit.utils.LogUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.Serializable

@CreatePresenter(PresenterRecommend::class)
class AvatarRecommendFragment : MvpLazyFragment<ViewRecommend, PresenterRecommend>(),
    ViewRecommend {

    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var adapter: RcmdAdapter

    override fun setLayoutResId(): Int =
        R.layout.fragment_tab_recommend

    override fun bindView() {
        recyclerView = findViewById(R.id.recyclerView)
        refreshLayout = findViewById(R.id.refreshLayout)
        val adapter = RcmdAdapter(activity!!, mutableListOf())
        recyclerView.layoutManager = GridLayoutManager(mActivity, 2)
        adapter.bindToRecyclerView(recyclerView)
        // Items with view type 222 fill one of the two columns; all others span the full row.
        adapter.setSpanSizeLookup { gridLayoutManager, i ->
            if (adapter.getItemViewType(i) == 222) 1 else 2
        }
        // The adapter's own load-more is off; the refresh layout's load-more listener below calls
        // loadMoreData instead.
        adapter.setEnableLoadMore(false)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        adapter.setOnItemClickListener { _, _, position ->
            val adapterItem = adapter.getItem(position)
            if (adapterItem is Level0Item) {
                LogUtils.d("position--Level0Item-->$position")
            } else if (adapterItem is Level1Item) {
                // Walk back to the first item of the clicked group, counting the clicked item's offset in it
                var rank = 0
                var pos = 0
                run {
                    var i = position
                    while (true) {
                        // Stops when i reaches -1, which happens only if every item back to the
                        // start is a Level1Item; pos then stays 0.
                        if ((-1 < i).not()) break
                        if (adapter.data[i] is Level1Item) {
                            rank += 1
                            i -= 1
                        } else {
                            pos = i + 1
                            break
                        }
                    }
                }
                // rank also counted the tapped item, so this makes it zero-based. Example: data
                // [H, a, b, c] and a tap on c at position 3 count c, b and a, then hit H at 0,
                // giving pos 1 and rank 2.
                rank--
                val list: MutableList<Avatar?> = mutableListOf()
                var i = pos
                // Collects at most six consecutive entries from the group's first one, stopping
                // early at the next header or the end of the data.
                while (i < adapter.data.size && adapter.data[i] is Level1Item && list.size < 6) {
                    val level1Item = adapter.data[i] as Level1Item
                    // Copies each entry's fields onto a new Avatar; favorites maps to favs and id
                    // to idStr.
                    val avatar = Avatar().apply {
                        time = level1Item.time
                        ncos = level1Item.ncos
                        thumb = level1Item.thumb
                        this.rank = level1Item.rank
                        name = level1Item.name
                        view = level1Item.view
                        favs = level1Item.favorites
                        idStr = level1Item.id
                        desc = level1Item.desc
                        user = level1Item.user
                    }
                    list.add(avatar)
                    i++
                }

                Router.newIntent(mActivity)
                    .putSerializable("avatar_list", list as Serializable)
                    .putInt("avatar_pos", rank)
                    .to(AvatarDetailsActivity::class.java)
                    .launch()
            }
        }
        this.adapter = adapter
        refreshLayout.setOnRefreshListener {
            mvpPresenter.loadData()
        }
        refreshLayout.setOnLoadMoreListener {
            mvpPresenter.loadMoreData()
        }
    }

    /**
     * Counts group headers only, so the paging offset is in groups rather than entries.
     */
    override val currentSkip: Int get() {
        var count = 0
        adapter.data.forEach {
            if (it is Level0Item) {
                count += 1
            }
        }
        return count
    }

    override fun loadData() {
        mvpPresenter.loadData()
        LogUtils.d("loadData----->" + this::class.java.simpleName)
    }

    override fun reloadData() {
        mvpPresenter.reloadIfNull()
        LogUtils.d("reloadData--->" + this::class.java.simpleName)
    }

    override fun refresh(list: List<MultiItemEntity>) {
        adapter.replaceData(list)
        adapter.expandAll()
        refreshLayout.finishRefresh()
    }

    override fun loadMore(list: List<MultiItemEntity>) {
        adapter.addData(list)
        adapter.expandAll()
        refreshLayout.finishLoadMore()
    }

    /**
     * The callback does not say which request failed, so both indicators are closed.
     */
    override fun loadFailed() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }
}
