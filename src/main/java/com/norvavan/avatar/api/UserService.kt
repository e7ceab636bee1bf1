/*
 * Declares the Retrofit calls for user accounts, all tagged default. They cover login and removal
 * by open_id, phone binding with SMS and picture captchas, and favorite and download records.
 * Account and phone calls are form-encoded POSTs. Favorites and downloads use GET to list, form
 * POST to add and DELETE with query parameters to remove, each keyed by uid, sid and type. The
 * lists come back as raw JsonObject, and the add and remove results as String.
 */
package com.norvavan.avatar.api

import com.norvavan.avatar.bean.BaseResult
import com.norvavan.avatar.bean.BindStatus
import com.norvavan.avatar.bean.PictureCaptcha
import com.norvavan.avatar.bean.VipBean
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface UserService {

    /**
     * FormUrlEncoded sends open_id as a form body field; Retrofit requires such a method to have
     * at least one Field, which every POST here has.
     */
    @Headers("Domain-Name: default")
    @POST("v1/avatar/user/login")
    @FormUrlEncoded
    fun login(@Field("open_id") openid: String): Observable<BaseResult<VipBean>>

    /**
     * Posts the open_id to user/remove; the payload is typed Any, so nothing in it is mapped to a
     * class.
     */
    @Headers("Domain-Name: default")
    @POST("v1/avatar/user/remove")
    @FormUrlEncoded
    fun logout(@Field("open_id") openid: String): Observable<BaseResult<Any>>

    @Headers("Domain-Name: default")
    @POST("v1/avatar/user/tel/info")
    @FormUrlEncoded
    fun checkBindStatus(@Field("open_id") openid: String): Observable<BaseResult<BindStatus>>

    @Headers("Domain-Name: default")
    @POST("v1/avatar/user/tel/sendcode")
    @FormUrlEncoded
    fun sendCode(@Field("tel") tel: String): Observable<BaseResult<Any>>

    /**
     * Posts to the same sendcode path as sendCode, adding id and code form fields beside tel.
     */
    @Headers("Domain-Name: default")
    @POST("v1/avatar/user/tel/sendcode")
    @FormUrlEncoded
    fun getSmsCodeCaptcha(
        @Field("tel") tel: String,
        @Field("id") id: String,
        @Field("code") code: String
    ): Observable<BaseResult<Any>>

    /**
     * The Kotlin parameter is named uid but is sent as the open_id form field, as in login. Bind
     * and unbind send the same three fields and differ only in path.
     */
    @Headers("Domain-Name: default")
    @POST("v1/avatar/user/tel/bind")
    @FormUrlEncoded
    fun bindPhone(
        @Field("open_id") uid: String,
        @Field("tel") tel: String,
        @Field("code") code: String
    ): Observable<BaseResult<Any>>

    @Headers("Domain-Name: default")
    @POST("v1/avatar/user/tel/unbind")
    @FormUrlEncoded
    fun unbindPhone(
        @Field("open_id") uid: String,
        @Field("tel") tel: String,
        @Field("code") code: String
    ): Observable<BaseResult<Any>>

    /**
     * Takes no parameters and, unlike the sendcode calls above, is a GET rather than a form POST.
     */
    @Headers("Domain-Name: default")
    @GET("v1/avatar/user/tel/sendcode_captcha")
    fun getPictureCaptcha(): Observable<BaseResult<PictureCaptcha>>
    //获取收藏列表
    @Headers("Domain-Name: default")
    @GET("v1/avatar/user/favorite")
    fun getProfileCollect(@Query("uid") uid: String): Observable<BaseResult<JsonObject>>
    //增加收藏
    @Headers("Domain-Name: default")
    @POST("v1/avatar/user/favorite")
    @FormUrlEncoded
    fun postProfileCollect(@Field("uid") uid: String, @Field("sid") sid: String, @Field("type") type: String): Observable<BaseResult<String>>
    //取消收藏
    @Headers("Domain-Name: default")
    @DELETE("v1/avatar/user/favorite")
    fun deleteProfileCollect(@Query("uid") uid: String, @Query("sid") sid: String, @Query("type") type: String): Observable<BaseResult<String>>
    //获取下载列表
    @Headers("Domain-Name: default")
    @GET("v1/avatar/user/download")
    fun getProfileDownload(@Query("uid") uid: String): Observable<BaseResult<JsonObject>>
    //增加下载
    @Headers("Domain-Name: default")
    @POST("v1/avatar/user/download")
    @FormUrlEncoded
    fun postProfileDownload(@Field("uid") uid: String, @Field("sid") sid: String, @Field("type") type: String): Observable<BaseResult<String>>
    //取消下载
    @Headers("Domain-Name: default")
    @DELETE("v1/avatar/user/download")
    fun deleteProfileDownload(@Query("uid") uid: String, @Query("sid") sid: String, @Query("type") type: String): Observable<BaseResult<String>>
}
