/*
 * Shows categories in a two-column grid and opens the avatar list screen for the tapped category.
 * The presenter fills the grid through refresh, which replaces the whole list. loadData and
 * reloadData pass load requests to the presenter. onUserInvisible stops any running request while
 * the fragment is hidden.
 */
package com.norvavan.avatar.ui.avatar

import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.norvavan.avatar.R
import com.norvavan.avatar.bean.Category
import com.norvavan.avatar.ui.adapter.CategoryAdapter
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cherish.basekit.router.Router
import com.cherish.basekit.utils.LogUtils

@CreatePresenter(PresenterCategory::class)
class AvatarCategoryFragment : MvpLazyFragment<ViewCategory, PresenterCategory>(),
    ViewCategory {
    private var adContainer: FrameLayout? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: CategoryAdapter


    override fun setLayoutResId(): Int {
        return R.layout.fragment_tab_avatar_category
    }

    override fun bindView() {
        recyclerView = findViewById(R.id.recyclerView)

        adapter = CategoryAdapter(arrayListOf())
        // The grid has two columns per row.
        recyclerView.layoutManager = GridLayoutManager(mActivity, 2)
        val defItemAnim: SimpleItemAnimator =
            recyclerView.itemAnimator as SimpleItemAnimator
        // The cast needs the default animator to be a SimpleItemAnimator, or it throws. With
        // change animations off, rows changed through the adapter do not crossfade.
        defItemAnim.supportsChangeAnimations = false
        adapter.bindToRecyclerView(recyclerView)
        adapter.setOnItemClickListener { _, _, position ->
            LogUtils.e(position)
            // getItem can give null, and then nothing is launched. A non-null category passes its
            // id as "cid" and its name as "title" to AvatarListActivity.
            val data: Category? = adapter.getItem(position)
            data?.let {
                Router.newIntent(mActivity)
                    .to(AvatarListActivity::class.java)
                    .putString("cid", it.id)
                    .putString("title", it.name)
                    .launch()
            }
        }
    }

    /**
     * Returns the number of categories already held by the adapter, so with 20 rows shown it
     * returns 20.
     */
    override fun getCurrentSkip() = adapter.data.size

    override fun loadData() {
        LogUtils.d("loadData----->${this.javaClass.simpleName}")
        mvpPresenter.loadData()
    }

    override fun reloadData() {
        mvpPresenter.reloadIfNull()
        LogUtils.d("reloadData--->${this.javaClass.simpleName}")
    }

    override fun onUserInvisible() {
        super.onUserInvisible()
        // Stops the presenter's current request once the fragment stops being visible to the user.
        mvpPresenter.stopRequest()
    }

    override fun refresh(list: List<Category>) {
        // The new list replaces the current data instead of being appended to it.
        adapter.replaceData(list)
    }
}
