/*
 * Declares the same avatar and wallpaper endpoints as CommonService, without the texture call and
 * typed with the entity package's result classes. Each method returns an RxJava Observable of
 * BaseResult and carries a Domain-Name header of default, wallpaper or search.
 */
package com.norvavan.avatar.api

import com.norvavan.avatar.entity.AvatarList
import com.norvavan.avatar.entity.BaseResult
import com.norvavan.avatar.entity.CategoryList
import com.norvavan.avatar.entity.RecommendList
import com.norvavan.avatar.entity.WallpaperCategoryList
import com.norvavan.avatar.entity.WallpaperHotSearchList
import com.norvavan.avatar.entity.WallpaperVerticalList
import com.norvavan.avatar.greendao.WallPaperEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Mirrors CommonService but uses com.norvavan.avatar.entity types. A path starting with "/" is
 * resolved from the host root, which drops any path in the base URL. Paths without it resolve
 * under that base path.
 */
interface IApiService {

    /**
     * Only this path, getRecommend and getWallpaperCategory lack the leading slash, so these three
     * stay under the base URL's path while the other six start at the host root. With a base path
     * of api/, this call resolves to api/v1/avatar/category, while getHotList resolves to
     * v1/avatar/avatar at the root.
     */
    @Headers("Domain-Name: default")
    @GET("v1/avatar/category")
    fun getCategory(): Observable<BaseResult<CategoryList>>

    @Headers("Domain-Name: default")
    @GET("v1/avatar/recommend")
    fun getRecommend(@QueryMap map: Map<String, String>): Observable<BaseResult<RecommendList>>

    /**
     * Same path as CommonService.getHotList apart from the leading slash, so the two reach
     * different URLs whenever the base URL has a path.
     */
    @Headers("Domain-Name: default")
    @GET("/v1/avatar/avatar")
    fun getHotList(@QueryMap map: Map<String, String>): Observable<BaseResult<AvatarList>>

    @Headers("Domain-Name: default")
    @GET("/v1/avatar/search")
    fun searchAvatar(@Query("key") key: String, @QueryMap map: Map<String, String>): Observable<BaseResult<AvatarList>>

    @Headers("Domain-Name: wallpaper")
    @GET("v1/lightwp/category")
    fun getWallpaperCategory(): Observable<BaseResult<WallpaperCategoryList>>

    @Headers("Domain-Name: wallpaper")
    @GET("/v1/vertical/category/{cid}/vertical")
    fun getWallpapers(@Path("cid") cid: String, @QueryMap map: Map<String, String>): Observable<BaseResult<WallpaperVerticalList<WallPaperEntity>>>

    @Headers("Domain-Name: search")
    @GET("/v1/search/vertical/resource/{key}")
    fun searchWallpaper(@Path("key") key: String, @QueryMap map: Map<String, String>): Observable<BaseResult<WallpaperVerticalList<WallPaperEntity>>>

    /**
     * The map-only overload of getWallpapers; the choice between it and the cid variant is made at
     * compile time by the argument list.
     */
    @Headers("Domain-Name: wallpaper")
    @GET("/v1/lightwp/vertical")
    fun getWallpapers(@QueryMap map: Map<String, String>): Observable<BaseResult<WallpaperVerticalList<WallPaperEntity>>>

    @Headers("Domain-Name: wallpaper")
    @GET("/v1/push/keyword")
    fun getHotTag(): Observable<BaseResult<WallpaperHotSearchList>>
}
