/*
 * Stand-in for the Alipay payment SDK: no payment can be made here. payV2 always answers that
 * the user cancelled (resultStatus 6001) and never reports a payment.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String USER_CANCELLED = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * The order string is not sent anywhere. The answer has the keys resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", USER_CANCELLED);
        result.put("result", "");
        result.put("memo", "payment cancelled");
        return result;
    }
}
