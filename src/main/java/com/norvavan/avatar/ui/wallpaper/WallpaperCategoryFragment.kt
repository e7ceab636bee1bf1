/*
 * Shows wallpaper categories in a three-column grid inside a lazily loaded tab, and opens a list
 * screen for the tapped category. bindView wires the grid, the item click routing and
 * pull-to-refresh. The presenter is asked to load from loadData, from pull-to-refresh and from
 * reloadData, and it answers through onFetchCategoryList or onFetchCategoryFailed. In-flight
 * requests are stopped whenever the fragment becomes invisible to the user.
 */
package com.norvavan.avatar.ui.wallpaper

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvavan.avatar.R
import com.norvavan.avatar.bean.WallpaperCategory
import com.norvavan.avatar.ui.adapter.WallpaperCategoryAdapter
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cherish.basekit.router.Router
import com.cherish.basekit.utils.LogUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

@CreatePresenter(PresenterCategory::class)
class WallpaperCategoryFragment : MvpLazyFragment<ViewCategory, PresenterCategory>(), ViewCategory {
    private lateinit var recyclerView: RecyclerView
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var adapter: WallpaperCategoryAdapter


    override fun setLayoutResId(): Int {
        return R.layout.fragment_tab_wallpaper_category
    }

    override fun bindView() {
        recyclerView = findViewById(R.id.recyclerView)
        smartRefreshLayout = findViewById(R.id.refreshLayout)
        recyclerView.layoutManager = GridLayoutManager(mActivity, 3)
        // The adapter starts empty, and onFetchCategoryList swaps in the fetched categories.
        adapter = WallpaperCategoryAdapter(ArrayList())
        adapter.bindToRecyclerView(recyclerView)
        adapter.setOnItemClickListener { _, _, position ->
            val category = adapter.getItem(position)
            // Only a non-null item is routed; its id and name travel as the "cid" and "title"
            // extras that WallpaperListActivity reads.
            if (category != null) {
                Router.newIntent(mActivity)
                    .to(WallpaperListActivity::class.java)
                    .putString("cid", category.id)
                    .putString("title", category.name)
                    .launch()
            }
        }
        smartRefreshLayout.setOnRefreshListener { mvpPresenter.loadData() }
    }

    override fun getCategorySize(): Int {
        return adapter.itemCount
    }

    override fun loadData() {
        LogUtils.d("loadData----->" + javaClass.simpleName)
        mvpPresenter.loadData()
    }

    override fun reloadData() {
        mvpPresenter.reloadIfNull()
        LogUtils.d("reloadData--->" + javaClass.simpleName)
    }

    override fun onUserInvisible() {
        super.onUserInvisible()
        mvpPresenter.stopRequest()
    }

    override fun onFetchCategoryList(list: List<WallpaperCategory>) {
        // Both outcomes call finishRefresh, so the pull-to-refresh spinner stops whether the fetch
        // succeeds or fails.
        adapter.replaceData(list)
        smartRefreshLayout.finishRefresh()
    }

    override fun onFetchCategoryFailed() {
        smartRefreshLayout.finishRefresh()
    }
}
