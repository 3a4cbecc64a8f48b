package app.core

import app.api.ApiCall
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import com.navercorp.nng.android.sdk.api.entity.community.BoardAuthority
import com.navercorp.nng.android.sdk.api.entity.community.Boards
import com.navercorp.nng.android.sdk.api.entity.community.FeedId
import com.navercorp.nng.android.sdk.api.entity.community.FeedSimpleWriteParam
import com.navercorp.nng.android.sdk.api.entity.community.Feeds
import com.navercorp.nng.android.sdk.api.entity.community.GameIdParam
import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge
import com.navercorp.nng.android.sdk.api.entity.community.SimpleUser
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The lounge server API. Paths are relative to the API base URL (ServiceConfig.apiBaseUrl).
 *
 * | endpoint | request | success content |
 * |---|---|---|
 * | getUser | GET lounges/{loungeId}/user | SimpleUser |
 * | postGameId | POST lounges/{loungeId}/gameId, body GameIdParam | none (any body is ignored) |
 * | joinLounge | POST lounges/{loungeId}/join | SimpleLounge |
 * | getBoardAuthority | GET lounges/{loungeId}/feeds/{feedId}/authority | BoardAuthority |
 * | getFeedUrl | GET lounges/{loungeId}/feeds/{feedId} | an HTML page; never sent by the app, only its `url` is used |
 * | feedsLoggedIn | GET lounges/{loungeId}/boards/{boardId}/feeds?order=NEW&page=… | Feeds |
 * | feeds | GET lounges/{loungeId}/boards/{boardId}/feeds/guest?order=NEW&page=… | Feeds |
 * | fetchBoards | GET lounges/{loungeId}/boards | Boards |
 * | fetchGuestBoards | GET lounges/{loungeId}/boards/guest | Boards |
 * | banners | GET lounges/{loungeId}/banners | BannerResponse |
 * | uploadPhoto | POST lounges/{loungeId}/photos, multipart part "photo" | the image URL (a JSON string) |
 * | postFeed | POST lounges/{loungeId}/feeds, body FeedSimpleWriteParam | FeedId |
 *
 * Request bodies are JSON. A success is HTTP 2xx with the body {"content": <entity>}; a Pageable
 * is {"content": [...], "paging": {"next": "<page key>", "last": false}}, and Feeds carries one as
 * {"content": {"feeds": {"content": [...], "paging": {...}}}}. The `page` query is left out for the
 * first page. An error is any other HTTP status with the body {"errorCode": n, "message": "..."}.
 */
interface LoungeApi {
    @GET("lounges/{loungeId}/user")
    fun getUser(@Path("loungeId") loungeId: String): ApiCall<SimpleUser>

    @POST("lounges/{loungeId}/gameId")
    fun postGameId(@Path("loungeId") loungeId: String, @Body param: GameIdParam): ApiCall<Void>

    @POST("lounges/{loungeId}/join")
    fun joinLounge(@Path("loungeId") loungeId: String): ApiCall<SimpleLounge>

    @GET("lounges/{loungeId}/feeds/{feedId}/authority")
    fun getBoardAuthority(@Path("loungeId") loungeId: String, @Path("feedId") feedId: Long): ApiCall<BoardAuthority>

    @GET("lounges/{loungeId}/feeds/{feedId}")
    fun getFeedUrl(@Path("loungeId") loungeId: String, @Path("feedId") feedId: Long): ApiCall<String>

    @GET("lounges/{loungeId}/boards/{boardId}/feeds/guest")
    fun feeds(
        @Path("loungeId") loungeId: String,
        @Path("boardId") boardId: Int,
        @Query("order") order: String,
        @Query("page") page: String?
    ): ApiCall<Feeds>

    @GET("lounges/{loungeId}/boards/{boardId}/feeds")
    fun feedsLoggedIn(
        @Path("loungeId") loungeId: String,
        @Path("boardId") boardId: Int,
        @Query("order") order: String,
        @Query("page") page: String?
    ): ApiCall<Feeds>

    @GET("lounges/{loungeId}/boards")
    fun fetchBoards(@Path("loungeId") loungeId: String): ApiCall<Boards>

    @GET("lounges/{loungeId}/boards/guest")
    fun fetchGuestBoards(@Path("loungeId") loungeId: String): ApiCall<Boards>

    @GET("lounges/{loungeId}/banners")
    fun banners(@Path("loungeId") loungeId: String): ApiCall<BannerResponse>

    @Multipart
    @POST("lounges/{loungeId}/photos")
    fun uploadPhoto(@Path("loungeId") loungeId: String, @Part photo: MultipartBody.Part): ApiCall<String>

    @POST("lounges/{loungeId}/feeds")
    fun postFeed(@Path("loungeId") loungeId: String, @Body param: FeedSimpleWriteParam): ApiCall<FeedId>
}
