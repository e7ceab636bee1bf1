/*
 * Declares the Retrofit endpoints for avatar categories, lists, search and textures, plus
 * wallpaper categories, lists, search and hot keywords. Each call returns an RxJava Observable of
 * a BaseResult wrapper around its payload type. Each call also carries a Domain-Name header of
 * default, wallpaper or search. No path has a leading slash, so every path resolves under the base
 * URL's own path.
 */
package com.norvavan.avatar.api

import com.norvavan.avatar.bean.AvatarList
import com.norvavan.avatar.bean.BaseResult
import com.norvavan.avatar.bean.CategoryList
import com.norvavan.avatar.bean.ChartletCategory
import com.norvavan.avatar.bean.RecommendList
import com.norvavan.avatar.bean.WallpaperCategoryList
import com.norvavan.avatar.bean.WallpaperHotSearchList
import com.norvavan.avatar.bean.WallpaperVerticalList
import com.norvavan.avatar.greendao.WallPaperEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface CommonService {
    @Headers("Domain-Name: default")
    @GET("v1/avatar/category")
    fun getCategory(): Observable<BaseResult<CategoryList>>

    @Headers("Domain-Name: default")
    @GET("v1/avatar/recommend")
    fun getRecommend(@QueryMap map: Map<String, String>): Observable<BaseResult<RecommendList>>

    @Headers("Domain-Name: default")
    @GET("v1/avatar/avatar")
    fun getHotList(@QueryMap map: Map<String, String>): Observable<BaseResult<AvatarList>>

    /**
     * key is sent as its own query parameter alongside the map; if the map also holds a key entry,
     * both are appended.
     */
    @Headers("Domain-Name: default")
    @GET("v1/avatar/search")
    fun searchAvatar(@Query("key") key: String, @QueryMap map: Map<String, String>): Observable<BaseResult<AvatarList>>

    @Headers("Domain-Name: default")
    @GET("v1/avatar/diy/texture")
    fun getTextures(): Observable<BaseResult<List<ChartletCategory>>>

    @Headers("Domain-Name: wallpaper")
    @GET("v1/lightwp/category")
    fun getWallpaperCategory(): Observable<BaseResult<WallpaperCategoryList>>

    /**
     * Overloaded with the map-only getWallpapers below. Passing a cid selects the per-category
     * vertical path, where Retrofit URL-encodes cid into the path. Omitting it selects
     * v1/lightwp/vertical.
     */
    @Headers("Domain-Name: wallpaper")
    @GET("v1/vertical/category/{cid}/vertical")
    fun getWallpapers(@Path("cid") cid: String, @QueryMap map: Map<String, String>): Observable<BaseResult<WallpaperVerticalList<WallPaperEntity>>>

    /**
     * The search term goes into the path rather than the query, so it is percent-encoded as a path
     * segment. This is the only call here tagged search.
     */
    @Headers("Domain-Name: search")
    @GET("v1/search/vertical/resource/{key}")
    fun searchWallpaper(@Path("key") key: String, @QueryMap map: Map<String, String>): Observable<BaseResult<WallpaperVerticalList<WallPaperEntity>>>

    @Headers("Domain-Name: wallpaper")
    @GET("v1/lightwp/vertical")
    fun getWallpapers(@QueryMap map: Map<String, String>): Observable<BaseResult<WallpaperVerticalList<WallPaperEntity>>>

    @Headers("Domain-Name: wallpaper")
    @GET("v1/push/keyword")
    fun getHotTag(): Observable<BaseResult<WallpaperHotSearchList>>
}
