/*
 * Shows results for the keyword passed under "key" as a three-column grid that mixes avatars with
 * entries flagged flagIsAd. The presenter fills the first page through onSearchResult and appends
 * later pages through onMoreResult as load-more fires, and it can read currentSkip to learn how
 * many real avatars are loaded. Tapping an item opens AvatarDetailsActivity with only the non-ad
 * avatars and a position shifted past the ads before it.
 */
package com.norvavan.avatar.ui.avatar

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.norvavan.avatar.R
import com.norvavan.avatar.greendao.Avatar
import com.norvavan.avatar.ui.AbsMvpAppCompatActivity
import com.norvavan.avatar.ui.adapter.SimpleImageAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.router.Router
import com.cherish.basekit.statusbar.ImmersionBar

import kotlinx.android.synthetic.main.activity_result.*

@CreatePresenter(PresenterResult::class)
class AvatarSearchResultActivity : AbsMvpAppCompatActivity<ViewResult, PresenterResult>(),
    ViewResult {

    // Assigned before searchAvatar is called, so result callbacks find it ready.
    private lateinit var mAdapter: SimpleImageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        ImmersionBar.with(this)
            .barColor(R.color.colorPrimary)
            .statusBarDarkFont(false, 0.2f)
            .fitsSystemWindows(true)
            .init()
        // Null when the extra is absent; it is passed unchanged to the presenter and the title.
        val title = intent.getStringExtra("key")
        rvResult.layoutManager = GridLayoutManager(this, 3)

        val adapter = SimpleImageAdapter(this, ArrayList())
        adapter.bindToRecyclerView(rvResult)
        // Ads before the tapped index are counted and subtracted; with data [A, ad, B, C] and a
        // tap at 2, skipCount is 1, the list is [A, B, C], and index 1 is B.
        adapter.setOnItemClickListener { _, view, position ->
            val avatars = arrayListOf<Avatar>()
            var skipCount = 0
            for (i in 0 until adapter.data.size) {
                if (i >= position) break
                if (adapter.data[i].flagIsAd) skipCount++
            }
            adapter.data.forEach {
                if (!it.flagIsAd) {
                    avatars.add(it)
                }
            }
            Router.newIntent(this)
                .putSerializable("avatar_list", avatars)
                .to(AvatarDetailsActivity::class.java)
                .putInt("avatar_pos", position - skipCount)
                .launch()
        }
        // The empty view is placed in refreshLayout and its text is replaced with a no-results
        // message.
        adapter.setEmptyView(R.layout.view_empty, refreshLayout)
        adapter.emptyView?.apply {
            val empty: TextView = findViewById(R.id.tv_empty)
            empty.text = "没有搜索结果，请更换关键词后重试！"
        }
        // Items of view type 234 take one of the three columns; every other type spans the full
        // row.
        adapter.setSpanSizeLookup(BaseQuickAdapter.SpanSizeLookup { _, position ->
            if (adapter.getItemViewType(position) == 234) {
                1
            } else {
                3
            }
        })
        // Load-more fires once the user scrolls within 4 items of the end.
        adapter.setPreLoadNumber(4)
        adapter.setOnLoadMoreListener({
            mvpPresenter.loadMoreAvatar(title)
        }, rvResult)
        mAdapter = adapter
        mvpPresenter.searchAvatar(title)

        tvTitle.text = title
        btnBack.setOnClickListener { finish() }
    }

    override fun onSearchResult(list: List<Avatar>) {
        mAdapter.replaceData(list)
        refreshLayout.finishRefresh()
    }

    // loadMoreEnd marks the list finished so load-more stops firing; loadMoreComplete allows the
    // next page.
    override fun onMoreResult(hasMore: Boolean, list: List<Avatar>) {
        mAdapter.addData(list)
        if (hasMore) {
            mAdapter.loadMoreComplete()
        } else {
            mAdapter.loadMoreEnd()
        }
    }

    // Counts non-null, non-ad items, so 18 avatars plus 2 ads gives 18.
    override val currentSkip: Int get() {
        var skipCount = 0
        mAdapter.data.forEach {
            if (it != null && !it.flagIsAd) {
                skipCount++
            }
        }
        return skipCount
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
    }
}
