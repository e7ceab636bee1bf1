/*
 * Receives WeChat payment callbacks. Each incoming intent, both at creation and when the activity
 * is reused, is handed to PurchaseModel.handleWxIntent with this activity as the event handler.
 * The payment response is forwarded to PurchaseModel.onWxResp before the activity closes, and
 * requests from WeChat are ignored.
 */
package com.norvavan.avatar.wxapi

import android.content.Intent
import android.os.Bundle
import com.norvavan.avatar.ui.purchase.PurchaseModel
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import android.app.Activity

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PurchaseModel.handleWxIntent(intent, this)
    }

    override fun onResp(baseResp: BaseResp) {
        PurchaseModel.onWxResp(baseResp)
        finish()
    }

    override fun onReq(baseReq: BaseReq) {

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        PurchaseModel.handleWxIntent(intent, this)
    }
}
