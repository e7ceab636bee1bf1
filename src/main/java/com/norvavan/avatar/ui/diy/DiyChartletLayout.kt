/*
 * Sticker panel that inflates a category RadioGroup above a DiyChartletRecyclerView. It fetches
 * the sticker categories once into the companion mSumList, which every instance shares, so later
 * instances build their tabs from that cache instead of the network. Checking a tab stores its
 * index in curPos, logs an analytics event and reloads the grid with that category's items. Item
 * clicks go to the caller's listener and are logged under the event name for curPos.
 */
package com.norvavan.avatar.ui.diy

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import com.norvavan.avatar.R
import com.norvavan.avatar.api.CommonService
import com.norvavan.avatar.bean.ChartletCategory
import com.norvavan.avatar.ui.adapter.BaseAdapter
import com.cherish.basekit.utils.DisplayUtils
import com.cherish.basekit.utils.ToastUtils
import com.cherish.basekit.widget.TabRadioButton
import com.cherish.nethelper.RetrofitHelper
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DiyChartletLayout : LinearLayout {

    lateinit var categoryRg: RadioGroup
    lateinit var chartletRv: DiyChartletRecyclerView

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initView()
    }

    var curPos = 0

    fun initView() {
        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_chartlet_material, null)
        categoryRg = contentView.findViewById(R.id.chartlet_rg)
        chartletRv = contentView.findViewById(R.id.chartlet_rv)
        // Registered before refreshView adds any buttons, so the check() on the first tab also
        // fires this and loads category 0.
        categoryRg.setOnCheckedChangeListener { _, checkedId ->
            val radioButton = categoryRg.findViewById<RadioButton>(checkedId)
            curPos = categoryRg.indexOfChild(radioButton)
            // clickStickerEvent has six names, so a tab at index 6 or later still reloads the grid
            // but logs nothing.
            if (curPos < clickStickerEvent.size) {
                MobclickAgent.onEvent(context, "click_Sticker", clickStickerEvent[curPos])
            }
            chartletRv.refreshData(mSumList[curPos].data)
        }
        addView(contentView)
        loadData()
    }

    fun loadData() {
        // The cache is static, so only the first layout in the process makes the request; a failed
        // response leaves it empty and the next instance tries again.
        if (mSumList.isEmpty()) {
            RetrofitHelper.getInstance().createService(CommonService::class.java).getTextures()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Code 0 means success; any other code or an error shows a load-failure
                        // toast and leaves the panel without tabs.
                        if (it.code == 0) {
                            mSumList.addAll(it.data)
                            refreshView()
                        } else {
                            ToastUtils.showShort("数据加载失败")
                        }
                    }, {
                        it.printStackTrace()
                        ToastUtils.showShort("数据加载失败")
                    })
        } else {
            refreshView()
        }
    }

    fun notifyAdapter() {
        chartletRv.adapter?.notifyDataSetChanged()
    }

    fun refreshView() {
        with(chartletRv) {
            // The grid shows the first category straight away, before the tab check triggers the
            // same reload.
            refreshData(mSumList[0].data)
            categoryRg.apply {
                mSumList.forEach {
                    val rb = TabRadioButton(context)

                    // Items in the category named 相框 get that desc, which DiyEditActivity compares
                    // to choose the frame flag for setChartletStyle.
                    if (it.category == "相框") {
                        it.data.forEach { style -> style.desc = "相框" }
                    }

                    addView(rb)

                    // Only the first button added to the group is checked, which makes it the
                    // default tab.
                    if (categoryRg.childCount == 1) {
                        check(rb.id)
                    }

                    rb.setTextColor(ContextCompat.getColorStateList(context, R.color.sl_tab_text))
                    rb.text = it.category
                    rb.textSize = 16f
                    rb.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(30))
                }
            }
        }
    }

    fun setItemClickListener(listener: BaseAdapter.OnItemClickListener<DiyStyle>) {
        chartletRv.setItemClickListener { view, t, position ->
            listener.onItemClick(view, t, position)

            // Position 0 is the leading placeholder that DiyChartletRecyclerView.refreshData
            // inserts, so it is not logged; e.g. position 3 under tab 1 is logged as "3" with the
            // event name at index 1.
            if (position != 0) {
                if (curPos < clickStickerEvent.size) {
                    MobclickAgent.onEvent(context, clickStickerEvent[curPos], "$position")
                }
            }
        }
    }

    companion object {
        /**
         * Shared by every DiyChartletLayout and kept for the life of the process.
         */
        val mSumList = mutableListOf<ChartletCategory>()
        val clickStickerEvent = arrayOf("shaonvxin", "xiangkuang", "chihuo", "peishi", "huacao", "katong")
    }

}
