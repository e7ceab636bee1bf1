/*
 * Runs in-app purchases: it loads the price list sorted by days, has the server sign a WeChat or
 * Alipay order, and hands the signed order to that payment SDK. Neither SDK result decides the
 * outcome. Instead checkWebVipStatus logs in to the web again and reports success or failure to
 * the one shared mPayStatusListener, so setListener must be called before paying. The WeChat API
 * object is kept in wxAPi and reused by handleWxIntent, which passes an incoming intent to the
 * SDK.
 */
package com.norvavan.avatar.ui.purchase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import com.norvavan.avatar.App
import com.norvavan.avatar.R
import com.norvavan.avatar.bean.PriceBean
import com.norvavan.avatar.bean.UserBean
import com.norvavan.avatar.constant.GlobalConst
import com.norvavan.avatar.model.observable.PurchaseObservable
import com.norvavan.avatar.model.observable.UserObservable
import com.norvavan.avatar.user.UserLoginManager
import com.cherish.basekit.utils.ToastUtils
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.android.schedulers.AndroidSchedulers

object PurchaseModel {

    /**
     * There is one listener for the whole object, and a later setListener replaces it; while it is
     * null, every pay result is dropped without notice.
     */
    var mPayStatusListener: PayStatusListener? = null

    /**
     * Read from the current user on each access, so it reflects whoever is logged in at the moment
     * of the call.
     */
    private val openid:String?
        get() {
            return UserLoginManager.getUser().openid
        }


    fun loadPrices( listener: PriceLoadListener) {

        // The request sends only the platform and this app's package name.
        var map: MutableMap<String, String> = HashMap()
        map["platform"] = "android"
        map["package"] = App.instance.packageName

        PurchaseObservable.loadPrices(map)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // A null or empty list counts as a failure; otherwise the list is sorted
                    // ascending by days, so 365, 30, 7 are delivered as 7, 30, 365.
                    if(it !=null && !it.isEmpty()) {
                        var sortPrices = it.sortedBy { it.days }
                        listener.onPriceLoadSuccess(sortPrices)
                    }else{
                        listener.onPriceLoadFail("something wrong")
                    }
                },
                {
                    // Every request error is reported with the same poor-network message, whatever
                    // the cause.
                    listener.onPriceLoadFail("网络状况不佳")
                }
            )
    }

    fun payByWx( priceId: String, ctx: Context) {

        var map: MutableMap<String, String> = HashMap()
        map["price_id"] = priceId
        map["subject"] = ctx.getString(R.string.app_name)
        map["package"] = ctx.packageName
        // Needs a logged-in user with an openid.
        map["openid"] = openid!!
        val nickname = UserLoginManager.getUser().nickname

        map["nickname"] = nickname
        map["platform"] = "android"

        // The instance is stored in wxAPi before signing, so handleWxIntent later uses this same
        // object.
        wxAPi = WXAPIFactory.createWXAPI(ctx, GlobalConst.WX_APP_ID, true)

        wxAPi.registerApp(GlobalConst.WX_APP_ID)


        PurchaseObservable.signWx(map)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {

                    // Copies the server-signed fields one to one into the SDK request.
                    var payReq = PayReq()
                    payReq.partnerId = it.partnerid
                    payReq.prepayId = it.prepayid
                    payReq.packageValue = it.packageName
                    payReq.nonceStr = it.noncestr
                    payReq.sign = it.sign
                    payReq.timeStamp = it.timestamp
                    payReq.appId = it.appid

                    // A false result means the request was not handed off, and only then is
                    // failure reported here; a sent request waits for the WeChat response.
                    if (!wxAPi.sendReq(payReq)) mPayStatusListener?.onPayFailed("微信支付不可用")

                },
                {
                   // A signing error only shows a toast; the pay listener is not called.
                   ToastUtils.showShort("网络连接失败")
                }
            )
    }

    fun handleWxIntent(intent: Intent, handler: IWXAPIEventHandler) {
        // Creates the API only if payByWx has not run yet in this process.
        if (!::wxAPi.isInitialized) wxAPi = WXAPIFactory.createWXAPI(App.instance, GlobalConst.WX_APP_ID, true)
        wxAPi.handleIntent(intent, handler)
    }

    fun payByAli( priceId: String, activity: Activity) {
        var map: MutableMap<String, String> = HashMap()
        map["price_id"] = priceId
        map["subject"] = activity.getString(R.string.app_name)
        map["package"] = activity.packageName
        map["openid"] = openid!!
        map["platform"] = "android"

        PurchaseObservable.signAli( activity, map)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {

                    // Status 9000 and every other status both end in checkWebVipStatus, so the SDK
                    // status is only logged and the VIP check decides.
                    if (it?.get("resultStatus").toString().toInt() == 9000) {
                        Log.i("pay success", "")

                       val user =  UserLoginManager.getUser()
                        checkWebVipStatus(user)
                    } else {
                        Log.i("pay failed", "")

                        val user =  UserLoginManager.getUser()
                        checkWebVipStatus(user)
                    }

                },
                {
                    Log.i("payfailed", "" + it.message)
                    // The throwable's message may be null, and onPayFailed accepts that.
                    mPayStatusListener?.onPayFailed(it.message)

                }
            )
    }

    fun setListener(listener: PayStatusListener) {
        mPayStatusListener = listener
    }

    fun onWxResp(resp: BaseResp?) {
        Log.i("wxResp", resp?.errStr + "")

        // Error code 0 and every other code take the same path, so the WeChat result itself does
        // not decide success.
        if (resp?.errCode == 0) {
            val user =  UserLoginManager.getUser()
            checkWebVipStatus(user)
        } else {

            val user =  UserLoginManager.getUser()
            checkWebVipStatus(user)
        }
    }

    /**
     * The openid test reads the current user, not userBean; userBean is only passed on to
     * loginToWeb.
     */
    fun checkWebVipStatus(  userBean: UserBean) {
        val openid = openid
        // With a null or empty openid nothing is sent to the listener at all.
        if (openid != null && openid != "") {
            // The web login result tells whether the user is now VIP: pay success, else pay failed
            UserObservable.loginToWeb( userBean)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // An isVip of null counts as failure, the same as false.
                        if (it?.isVip == true) mPayStatusListener?.onPaySuccess() else mPayStatusListener?.onPayFailed(
                            "支付失败"
                        )
                    },
                    {
                        mPayStatusListener?.onPayFailed(it.message)
                    }
                )
        }
    }

    interface PayStatusListener {
        fun onPaySuccess()
        fun onPayFailed(msg: String?)
    }

    interface PriceLoadListener {
        fun onPriceLoadSuccess(prices:List<PriceBean>)
        fun onPriceLoadFail(error:String)
    }

    /**
     * Set in payByWx, or by handleWxIntent when no WeChat payment came first.
     */
    private lateinit var wxAPi: IWXAPI
}
