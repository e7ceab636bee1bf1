/*
 * Shows wallpaper categories in a three-column grid filled through WallpaperCategoryPresenter, and
 * opens a wallpaper list for a tapped category or the search screen from the search view. The
 * fragment's lazy-load hooks drive the presenter: the first load fetches, hiding the tab cancels
 * any request in flight, and showing it again refetches only when the grid is empty. The adapter
 * field is set at the end of bindView and is read by the callbacks and by getCategorySize.
 */
package com.norvavan.avatar.ui.tab.wallpapercategory

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.norvavan.avatar.R
import com.norvavan.avatar.entity.WallpaperCategory
import com.norvavan.avatar.ui.adapter.WallpaperCategoryAdapter
import com.norvavan.avatar.ui.search.SearchActivity
import com.norvavan.avatar.ui.view.WallpaperListActivity
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cherish.basekit.router.Router
import com.cherish.basekit.utils.LogUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

@CreatePresenter(WallpaperCategoryPresenter::class)
class TabWallpaperCategoryFragment : MvpLazyFragment<ICategoryView, WallpaperCategoryPresenter>(), ICategoryView {

    private lateinit var recyclerView: RecyclerView
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var tvSearch: View

    override fun bindView() {
        recyclerView = findViewById(R.id.recyclerView)
        smartRefreshLayout = findViewById(R.id.refreshLayout)

        val gridLayoutManager = GridLayoutManager(mActivity, 3)
        recyclerView.layoutManager = gridLayoutManager
        val adapter = WallpaperCategoryAdapter(mutableListOf())
        adapter.bindToRecyclerView(recyclerView)
        // The listener reads the field rather than the local, which works because it only fires
        // after bindView has stored the field.
        adapter.setOnItemClickListener { _, _, position ->
            this.adapter.getItem(position)?.let {
                Router.newIntent(mActivity)
                    .to(WallpaperListActivity::class.java)
                    .putString("cid", it.id)
                    .putString("title", it.name)
                    .launch()
            }
        }
        this.adapter = adapter

        smartRefreshLayout.setOnRefreshListener {
            mvpPresenter.loadData()
        }

        tvSearch = findViewById(R.id.tvSearch)
        tvSearch.visibility = View.VISIBLE
        tvSearch.setOnClickListener {
            Router.newIntent(mActivity).to(SearchActivity::class.java).launch()
        }
    }

    private lateinit var adapter: WallpaperCategoryAdapter

    override fun setLayoutResId(): Int {
        return R.layout.fragment_tab_wallpaper_category
    }

    override fun loadData() {
        LogUtils.d("loadData----->${this.javaClass.simpleName}")
        mvpPresenter.loadData()
    }

    /**
     * Refetches only when the grid holds nothing, for example after onUserInvisible cancelled the
     * first request.
     */
    override fun reloadData() {
        mvpPresenter.reloadIfNull()
        LogUtils.d("reloadData--->${this.javaClass.simpleName}")
    }

    /**
     * Leaving the tab cancels the fetch, and if one was running the presenter ends the refresh
     * through onFetchCategoryFailed.
     */
    override fun onUserInvisible() {
        super.onUserInvisible()
        mvpPresenter.stopRequest()
    }

    override fun onFetchCategoryList(list: List<WallpaperCategory>) {
        // Entities from the response are copied field by field into the adapter's bean type, and
        // the argument order must match that type's constructor.
        adapter.replaceData(list.map { com.norvavan.avatar.bean.WallpaperCategory(it.ename, it.name, it.cover, it.sn, it.nimgs, it.type, it.id, it.desc) })
        smartRefreshLayout.finishRefresh()
    }

    override fun onFetchCategoryFailed() {
        smartRefreshLayout.finishRefresh()
    }

    /**
     * Read by the presenter's reloadIfNull to decide whether a refetch is needed.
     */
    override fun getCategorySize(): Int {
        return adapter.itemCount
    }
}
