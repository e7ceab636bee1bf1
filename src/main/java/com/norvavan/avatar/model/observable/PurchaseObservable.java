/*
 * Wraps the purchase endpoints as RxJava Observables: each public method sends one PurchaseService
 * request and maps the server's reply to its data when the code is 0, or to null otherwise.
 * getPurchaseService gets the Retrofit service from the shared RetrofitHelper on every call. The
 * Alipay method goes further and passes the signed order string straight to the Alipay SDK, so it
 * emits the payment result, not the server reply.
 */
package com.norvavan.avatar.model.observable;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.norvavan.avatar.api.PurchaseService;
import com.norvavan.avatar.bean.PriceBean;
import com.norvavan.avatar.bean.WxSignRespBean;
import com.cherish.nethelper.RetrofitHelper;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class PurchaseObservable {


    /**
     * 获取微信签名信息
     *
     * @param queryMap 入参
     */
    public static Observable<WxSignRespBean> signWx(Map<String, String> queryMap) {
        // The request runs on the io pool, while the mapping and delivery to subscribers run on
        // the computation pool, so a caller that updates views must switch to the main thread
        // itself.
        return getPurchaseService().wxSign(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(baseResult -> {
                    if (baseResult.getCode() == 0) {
                        return baseResult.getData();
                    }
                    // In RxJava 2 a null returned from map ends the stream with a
                    // NullPointerException, so a non-zero code reaches onError instead of onNext.
                    return null;
                });
    }

    /**
     * 请求支付宝签名接口
     *
     * @param activity 上下文
     * @param queryMap 入参
     */
    public static Observable<Map<String, String>> signAli(final Activity activity, Map<String, String> queryMap) {
        // There is no observeOn, so the map and the payV2 call inside it run on the new thread;
        // payV2 blocks until the Alipay flow ends, which keeps that wait off the main thread.
        return getPurchaseService().aliSign(queryMap)
                .subscribeOn(Schedulers.newThread())
                .map(baseResult -> {
                    if (baseResult.getCode() == 0) {
                        PayTask alipay = new PayTask(activity);
                        // The order string from the server is handed over unchanged; true lets the
                        // SDK show its own loading view.
                        Map<String, String> result = alipay.payV2(baseResult.getData(), true);
                        return result;
                    }
                    return null;
                });
    }


    /**
     * 请求支付（含优惠）金额
     *
     * @param map 入参
     */
    public static Observable<List<PriceBean>> loadPrices(Map<String, String> map) {
        return getPurchaseService().loadPrices(map)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(baseResult -> {
                    Log.i("loadPrice", "1");

                    if (baseResult.getCode() == 0) {
                        return baseResult.getData();
                    }
                    return null;
                });
    }

    public static PurchaseService getPurchaseService() {
        return RetrofitHelper.getInstance().createService(PurchaseService.class);
    }
}
