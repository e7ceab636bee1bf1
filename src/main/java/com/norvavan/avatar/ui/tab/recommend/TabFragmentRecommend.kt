/*
 * Shows the recommend tab as a two-column grid of grouped items, with header rows spanning the
 * full width and their children expanded after each load. Loading goes through RecommendPresenter,
 * which answers through refresh or refreshFailed, and both end the pull-to-refresh spinner.
 * Tapping a child item turns the non-ad siblings in its group into Avatar objects and opens the
 * detail screen at the tapped one's position. bindView must run before refresh, because bindView
 * is what sets the adapter field.
 */
package com.norvavan.avatar.ui.tab.recommend

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import android.text.TextUtils
import com.norvavan.avatar.R
import com.norvavan.avatar.entity.Level0Item
import com.norvavan.avatar.entity.Level1Item
import com.norvavan.avatar.greendao.Avatar
import com.norvavan.avatar.ui.adapter.RcmdAdapter
import com.norvavan.avatar.ui.avatardetail.AvatarDetailsActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cherish.basekit.router.Router
import com.cherish.basekit.utils.LogUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.Serializable

@CreatePresenter(RecommendPresenter::class)
class TabFragmentRecommend : MvpLazyFragment<RecommendView, RecommendPresenter>(), RecommendView {

    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout


    override fun bindView() {
        recyclerView = findViewById(R.id.recyclerView)
        refreshLayout = findViewById(R.id.refreshLayout)
        val adapter = RcmdAdapter(mActivity, mutableListOf())
        val manager = GridLayoutManager(mActivity, 2)
        recyclerView.layoutManager = manager
        adapter.bindToRecyclerView(recyclerView)
        adapter.spanSizeLookup = object : BaseQuickAdapter.SpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager?, position: Int): Int {
                // item type 222 takes one column, every other type spans the whole row
                return if (adapter.getItemViewType(position) == 222) 1 else 2
            }
        }
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Header taps are only logged; child taps build the list that the detail screen pages
        // through.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            if (item is Level0Item) {
                LogUtils.d("position--Level0Item-->${position}")
            } else if (item is Level1Item) {
                val avatarList = mutableListOf<Avatar>()
                var index = 0
                val list = adapter.data
                // partition keeps the headers in adapter order, and item.parentPos is read as an
                // index into this headers-only list.
                val split = list.partition {
                    it is Level0Item
                }.first
                val level0Item = split[item.parentPos] as Level0Item
                // Ad entries are dropped, so both the passed list and the index count only non-ad
                // siblings.
                val subItems = level0Item.subItems.filter {
                    !it.isAd
                }
                // mapIndexed both converts each sibling and records where the tapped one sits:
                // with siblings a, b, c and b tapped, index becomes 1. With no id match index
                // stays 0, and with repeated ids the last match wins.
                subItems.mapIndexed { i, level1Item ->
                    if (TextUtils.equals(item.id, level1Item.id)) {
                        index = i
                    }
                    val avatar = Avatar()
                    avatar.time = level1Item.time
                    avatar.ncos = level1Item.ncos
                    avatar.thumb = level1Item.thumb
                    avatar.rank = level1Item.rank
                    avatar.name = level1Item.name
                    avatar.view = level1Item.view
                    avatar.favs = level1Item.favorites
                    avatar.idStr = level1Item.id
                    avatar.desc = level1Item.desc
                    avatar
                }.forEach {
                    avatarList.add(it)
                }
                // The detail screen gets the whole group and the starting position under these two
                // keys.
                Router.newIntent(mActivity)
                    .putSerializable("avatar_list", avatarList as Serializable)
                    .putInt("avatar_pos", index)
                    .to(AvatarDetailsActivity::class.java)
                    .launch()
            }
        }
        // The field is assigned only here, so refresh relies on bindView having run first.
        this.adapter = adapter
        refreshLayout.setOnRefreshListener {
            mvpPresenter.loadData()
        }
    }

    private lateinit var adapter: RcmdAdapter

    override fun setLayoutResId(): Int {
        return R.layout.fragment_tab_recommend
    }

    override fun loadData() {
        mvpPresenter.loadData()
        LogUtils.d("loadData----->${this.javaClass.simpleName}")
    }

    /**
     * Only logs, so coming back to this tab does not refetch.
     */
    override fun reloadData() {
        LogUtils.d("reloadData--->${this.javaClass.simpleName}")
    }

    /**
     * expandAll runs after every replace so each group shows its children, and the spinner is
     * stopped whether the load came from a pull or from loadData.
     */
    override fun refresh(list: List<MultiItemEntity>) {
        adapter.replaceData(list)
        adapter.expandAll()
        refreshLayout.finishRefresh()
    }

    override fun refreshFailed() {
        refreshLayout.finishRefresh()
    }

}
