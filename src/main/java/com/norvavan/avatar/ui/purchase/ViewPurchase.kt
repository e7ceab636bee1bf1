/*
 * MVP view contract for the purchase screen, covering price loading and payment results.
 */
package com.norvavan.avatar.ui.purchase

import com.norvavan.avatar.bean.PriceBean
import com.cherish.basekit.mvp.view.MvpView

interface ViewPurchase : MvpView {
    fun onPriceLoadSuccess(list:List<PriceBean>)
    fun onPriceLoadFailed()
    fun showPaySuccess()
    fun showPayFailed()
}
