/*
 * Shows the categories in a two-column grid and opens an avatar list for a tapped category,
 * leaving all loading to AvatarCategoryPresenter. The lazy-fragment hooks drive the presenter:
 * loadData starts a fetch, reloadData fetches again only when the grid is empty, and going
 * invisible stops the request. The presenter answers through refresh, which replaces the adapter's
 * data, and reads the item count through getCurrentSkip.
 */
package com.norvavan.avatar.ui.tab.avatarcategory

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.norvavan.avatar.R
import com.norvavan.avatar.entity.Category
import com.norvavan.avatar.ui.adapter.CategoryAdapter
import com.norvavan.avatar.ui.view.AvatarListActivity
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cherish.basekit.router.Router
import com.cherish.basekit.utils.LogUtils

@CreatePresenter(AvatarCategoryPresenter::class)
class TabAvatarCategoryFragment :
    MvpLazyFragment<IAvatarCategoryView, AvatarCategoryPresenter>(),
    IAvatarCategoryView {
    override fun setLayoutResId(): Int = R.layout.fragment_tab_avatar_category


    private lateinit var adapter: CategoryAdapter

    private lateinit var recyclerView: RecyclerView

    override fun bindView() {
        recyclerView = findViewById(R.id.recyclerView)
        // A local adapter is built and bound first and assigned to the field only at the end; the
        // click listener reads the field, which is set once bindView returns.
        val adapter = CategoryAdapter(ArrayList())
        recyclerView.layoutManager = GridLayoutManager(mActivity, 2)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        adapter.bindToRecyclerView(recyclerView)
        adapter.setOnItemClickListener { _, _, i ->
            LogUtils.e(i)
            val item = this.adapter.getItem(i)
            if (item != null) {
                // The tapped category's id and name travel to AvatarListActivity as the extras cid
                // and title.
                Router.newIntent(mActivity)
                    .to(AvatarListActivity::class.java)
                    .putString("cid", item.id)
                    .putString("title", item.name)
                    .launch()
            }
        }

        this.adapter = adapter
    }

    override fun getCurrentSkip(): Int {
        // The presenter uses this count as its emptiness test: zero means nothing has loaded yet,
        // so reloadIfNull fetches.
        return adapter.data.size
    }

    override fun loadData() {
        LogUtils.d("loadData----->${javaClass.simpleName}")
        mvpPresenter.loadData()
    }

    override fun onUserInvisible() {
        super.onUserInvisible()
        mvpPresenter.stopRequest()
    }

    override fun reloadData() {
        mvpPresenter.reloadIfNull()
        LogUtils.d("reloadData--->${javaClass.simpleName}")
    }

    override fun refresh(list: List<Category>) {
        adapter.replaceData(list)
    }
}
