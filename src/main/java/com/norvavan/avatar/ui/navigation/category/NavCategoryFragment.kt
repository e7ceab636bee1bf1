/*
 * Shows categories in a two-column grid and opens AvatarListActivity for a tapped category. When
 * the lazy fragment calls loadData, the presenter requests the categories and returns them through
 * refresh, which swaps the adapter's contents. bindView has to run before refresh, because
 * bindView creates the adapter and the grid.
 */
package com.norvavan.avatar.ui.navigation.category

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.norvavan.avatar.R
import com.norvavan.avatar.entity.Category
import com.norvavan.avatar.ui.adapter.CategoryAdapter
import com.norvavan.avatar.ui.adapter.SpaceItemDecoration
import com.norvavan.avatar.ui.view.AvatarListActivity
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cherish.basekit.router.Router
import com.cherish.basekit.utils.LogUtils

@CreatePresenter(CategoryPresenter::class)
class NavCategoryFragment : MvpLazyFragment<ICategoryView, CategoryPresenter>(), ICategoryView {

    override fun setLayoutResId(): Int {
        return R.layout.fragment_nav_category
    }

    private lateinit var adapter: CategoryAdapter

    override fun bindView() {

        rvCategory = findViewById(R.id.rvCategory)
        // The adapter starts empty, and data only arrives through refresh.
        adapter = CategoryAdapter(ArrayList())

        // There are two spans, so categories fill rows of two. The decoration adds 20 of spacing
        // in the vertical orientation.
        rvCategory.layoutManager = GridLayoutManager(mActivity, 2)
        rvCategory.addItemDecoration(SpaceItemDecoration(20, OrientationHelper.VERTICAL))

        adapter.bindToRecyclerView(rvCategory)
        adapter.setOnItemClickListener { _, _, position ->
            LogUtils.e(position)

            // Navigation happens only if getItem returns an item. Its id and name are passed on as
            // "cid" and "title".
            adapter.getItem(position)?.let {

                Router.newIntent(mActivity).to(AvatarListActivity::class.java)
                        .putString("cid",it.id)
                        .putString("title",it.name)
                        .launch()

            }

        }
    }

    private lateinit var rvCategory: RecyclerView

    override fun loadData() {
        LogUtils.d("loadData----->" + javaClass.simpleName)
        mvpPresenter.loadData()
    }

    /**
     * Reloading only logs. It never asks the presenter for data, so only loadData starts a
     * request.
     */
    override fun reloadData() {
        LogUtils.d("reloadData--->" + javaClass.simpleName)
    }

    override fun refresh(list: List<Category>) {
        // replaceData swaps the whole list, so loading again does not append the categories a
        // second time.
        adapter.replaceData(list)
    }


}
