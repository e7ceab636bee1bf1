/*
 * Shows a three-column grid of either saved avatars or saved wallpapers, chosen once by the
 * request_type argument. The argument is read before the views are bound, so bindView sets up only
 * the matching adapter, click handler, empty view and pull-to-refresh. Every load path asks
 * LocalPresenter for the full list. The presenter answers through onAvatarListResult or
 * onWallpaperListResult, which swap in the data and end any running refresh. Tapping an item opens
 * the matching details screen with the whole current list and the tapped index.
 */
package com.norvavan.avatar.ui.navigation.profile

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.norvavan.avatar.R
import com.norvavan.avatar.greendao.Avatar
import com.norvavan.avatar.greendao.WallPaperEntity
import com.norvavan.avatar.ui.adapter.SimpleImageAdapter
import com.norvavan.avatar.ui.adapter.WallpaperAdapter
import com.norvavan.avatar.ui.avatardetail.AvatarDetailsActivity
import com.norvavan.avatar.ui.wallpaperdetail.WallpaperDetailsActivity
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cherish.basekit.router.Router
import com.cherish.basekit.utils.LogUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 本地头像壁纸列表 fragment
 */
@CreatePresenter(LocalPresenter::class)
class LocalListFragment : MvpLazyFragment<ILocalView, LocalPresenter>(), ILocalView {

    /**
     * Read from the arguments; any value other than 0 or 1 leaves bindView and every load path
     * doing nothing.
     */
    private var requestType: Int = 0 //0表示头像 1表示壁纸
    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    /**
     * Only the adapter for the current requestType is ever initialised, so each result callback
     * may only be reached for its own type; touching the other lateinit adapter throws.
     */
    private lateinit var avatarAdapter: SimpleImageAdapter
    private lateinit var wallpaperAdapter: WallpaperAdapter

    override fun setLayoutResId(): Int {
        return R.layout.layout_refresh_list
    }

    /**
     * Missing arguments keep requestType at 0, so a fragment created without a Bundle shows
     * avatars.
     */
    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        arguments?.let {
            requestType = it.getInt("request_type", 0)
        }
    }

    override fun bindView() {
        recyclerView = findViewById(R.id.recyclerView)
        refreshLayout = findViewById(R.id.refreshLayout)
        when (requestType) {
            0 -> {
                recyclerView.layoutManager = GridLayoutManager(mActivity, 3)
                avatarAdapter = SimpleImageAdapter(mActivity, arrayListOf())
                avatarAdapter.bindToRecyclerView(recyclerView)
                avatarAdapter.setEmptyView(R.layout.view_empty)
                // Copies the adapter's current rows into an ArrayList<Any> so the whole list goes
                // to the details screen as one serializable extra, with the tapped position as the
                // start, e.g. tapping the fifth cell sends avatar_pos 4.
                avatarAdapter.setOnItemClickListener { _, _, position ->
                    val arrayList = ArrayList<Any>()
                    arrayList.addAll(avatarAdapter.data)
                    Router.newIntent(mActivity).requestCode(233)
                            .putSerializable("avatar_list", arrayList).putInt("avatar_pos", position)
                            .to(AvatarDetailsActivity::class.java).launch()
                }
                avatarAdapter.setEmptyView(R.layout.view_empty)
                // The shared empty layout gets list-specific text, and tapping it reruns the same
                // query as reloadData.
                val emptyView = avatarAdapter.emptyView
                emptyView?.let {
                    val emptyViewText = it.findViewById<TextView>(R.id.tv_empty)
                    emptyViewText?.let {
                        it.text = "您还没有收藏的头像~"
                        it.setOnClickListener { reloadData() }
                    }
                }
                // The refresh spinner stops only in the result callback, which the presenter sends
                // even when nothing is stored.
                refreshLayout.setOnRefreshListener {
                    mvpPresenter.getAllProfileAvatars()
                }
            }
            1 -> {
                recyclerView.layoutManager = GridLayoutManager(mActivity, 3)
                wallpaperAdapter = WallpaperAdapter(mActivity, arrayListOf())
                wallpaperAdapter.bindToRecyclerView(recyclerView)
                wallpaperAdapter.setEmptyView(R.layout.view_empty)
                // Same as the avatar branch, but the list and index go under the wallpaper keys to
                // WallpaperDetailsActivity.
                wallpaperAdapter.setOnItemClickListener { _, _, position ->
                    val arrayList = ArrayList<Any>()
                    arrayList.addAll(wallpaperAdapter.data)
                    Router.newIntent(mActivity).requestCode(233)
                            .putSerializable("wallpaper_list", arrayList)
                            .to(WallpaperDetailsActivity::class.java).putInt("wallpaper_pos", position).launch()
                }
                wallpaperAdapter.setEmptyView(R.layout.view_empty)
                val emptyView = wallpaperAdapter.emptyView
                emptyView?.let {
                    val emptyViewText = it.findViewById<TextView>(R.id.tv_empty)
                    emptyViewText?.let {
                        it.text = "您还没有收藏的壁纸~"
                        it.setOnClickListener { reloadData() }
                    }
                }
                refreshLayout.setOnRefreshListener {
                    mvpPresenter.getAllProfileWallpaper()
                }
            }
        }
    }

    override fun loadData() {
        when (requestType) {
            0 -> mvpPresenter.getAllProfileAvatars()
            1 -> mvpPresenter.getAllProfileWallpaper()
        }
        LogUtils.d("loadData----->${this::class.java.simpleName}")
    }

    override fun reloadData() {
        when (requestType) {
            0 -> mvpPresenter.getAllProfileAvatars()
            1 -> mvpPresenter.getAllProfileWallpaper()
        }
        LogUtils.d("reloadData--->${this::class.java.simpleName}")
    }

    /**
     * Public entry used by the parent pager fragment, which calls it on every child when it
     * reloads.
     */
    fun refresh() {
        when (requestType) {
            0 -> mvpPresenter.getAllProfileAvatars()
            1 -> mvpPresenter.getAllProfileWallpaper()
        }
    }

    override fun onAvatarListResult(result: List<Avatar>) {
        // replaceData drops the old rows, so the grid always mirrors the presenter's latest full
        // query.
        avatarAdapter.replaceData(result)
        refreshLayout.finishRefresh()
    }

    override fun onWallpaperListResult(result: List<WallPaperEntity>) {
        wallpaperAdapter.replaceData(result)
        refreshLayout.finishRefresh()
    }
}
