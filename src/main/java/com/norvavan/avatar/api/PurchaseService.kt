/*
 * Declares the Retrofit calls for membership purchase, all tagged with the vip Domain-Name:
 * loading the price list and requesting Alipay or WeChat Pay signatures.
 */
package com.norvavan.avatar.api

import com.norvavan.avatar.bean.BaseResult
import com.norvavan.avatar.bean.PriceBean
import com.norvavan.avatar.bean.WxSignRespBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

/**
 * Each call is a GET taking a query map, so every input travels in the URL.
 */
interface PurchaseService {

    /**
     * 会员价格列表
     */
    @Headers("Domain-Name: vip")
    @GET("v1/price/list")
    fun loadPrices(@QueryMap map: Map<String, String>): Observable<BaseResult<List<PriceBean>>>

    /**
     * 阿里支付签名
     */
    @Headers("Domain-Name: vip")
    @GET("v1/alipay/sign")
    fun aliSign(@QueryMap map: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 微信支付签名
     */
    @Headers("Domain-Name: vip")
    @GET("v1/wechat/sign")
    fun wxSign(@QueryMap map: Map<String, String>): Observable<BaseResult<WxSignRespBean>>

}
