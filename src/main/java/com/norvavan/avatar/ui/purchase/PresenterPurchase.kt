/*
 * Drives the purchase screen. init stores the context, registers a PurchaseModel pay-status
 * listener that forwards results to the view, then loads prices behind a progress dialog. Prices
 * reach the view sorted longest-days first. Pay clicks pass a price id on to PurchaseModel.
 */
package com.norvavan.avatar.ui.purchase

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context

import com.norvavan.avatar.bean.PriceBean
import com.cherish.basekit.mvp.presenter.MvpPresenter

class PresenterPurchase : MvpPresenter<ViewPurchase>() {

    /**
     * Set only by init; any use before init throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    fun init(context: Context) {
        this.mContext = context
        initObservable()
        loadPrices()
    }

    private fun initObservable() {
        PurchaseModel.setListener(object : PurchaseModel.PayStatusListener {
            override fun onPaySuccess() {
                mvpView?.showPaySuccess()
            }

            override fun onPayFailed(msg: String?) {
                // The failure message is dropped; the view gets only the failure signal.
                mvpView?.showPayFailed()
            }
        })
    }

    fun onAliPayClick(priceId: String) {
        // Casts the context to Activity, so this throws ClassCastException unless init was given
        // an Activity.
        PurchaseModel.payByAli(priceId, mContext as Activity)
    }

    fun onWxPayClick(priceId: String) {
        PurchaseModel.payByWx(priceId, mContext)
    }

    private fun loadPrices() {
        val pd= ProgressDialog(mContext)
        pd.setMessage("数据加载中")
        pd.show()
        PurchaseModel.loadPrices(object : PurchaseModel.PriceLoadListener {
            override fun onPriceLoadSuccess(prices: List<PriceBean>) {
                pd.dismiss()
                // Sort by days, longest first
                val sortedPrice = prices.sortedWith(Comparator { t, u -> if (t.days > u.days) -1 else 1 })
                mvpView?.onPriceLoadSuccess(sortedPrice)
            }

            override fun onPriceLoadFail(error: String) {
                pd.dismiss()
                mvpView?.onPriceLoadFailed()
            }
        })
    }
}
