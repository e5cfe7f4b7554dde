/*
 * Declares the Retrofit contract for the app's backend. Each suspend method maps to one HTTP call
 * under a relative "api/app/" path, which Retrofit resolves against the base URL of the Retrofit
 * instance that implements it. Callers invoke these from coroutines and suspend until the response
 * is decoded into the declared return type. Most calls decode into the ApiResponse wrapper, but
 * pay order listing and both login calls decode straight into their own DTOs, so callers unwrap
 * those differently. Nullable query parameters passed as null are left out of the URL by Retrofit,
 * and the interface keeps no state between calls.
 */
package com.jalvirix.rumian.core.network

import com.jalvirix.rumian.core.network.dto.AlarmReminderDisableBody
import com.jalvirix.rumian.core.network.dto.AlarmReminderDto
import com.jalvirix.rumian.core.network.dto.AlarmReminderSaveBody
import com.jalvirix.rumian.core.network.dto.AppLoginResponseDto
import com.jalvirix.rumian.core.network.dto.AppSearchItemDto
import com.jalvirix.rumian.core.network.dto.AppTopicDto
import com.jalvirix.rumian.core.network.dto.AudioDto
import com.jalvirix.rumian.core.network.dto.CategorySyncResponse
import com.jalvirix.rumian.core.network.dto.CombinationPlayDto
import com.jalvirix.rumian.core.network.dto.CombinationSoundDto
import com.jalvirix.rumian.core.network.dto.CombinationSoundSyncResponse
import com.jalvirix.rumian.core.network.dto.ContentCollectionDetailDto
import com.jalvirix.rumian.core.network.dto.ContentCollectionDto
import com.jalvirix.rumian.core.network.dto.ContentCollectionSyncResponse
import com.jalvirix.rumian.core.network.dto.ContentManifestDto
import com.jalvirix.rumian.core.network.dto.FavoriteStatusDto
import com.jalvirix.rumian.core.network.dto.FavoriteSyncDto
import com.jalvirix.rumian.core.network.dto.FavoriteToggleBody
import com.jalvirix.rumian.core.network.dto.GuestLoginBody
import com.jalvirix.rumian.core.network.dto.IconfontSyncResponse
import com.jalvirix.rumian.core.network.dto.ImageSignBatchReq
import com.jalvirix.rumian.core.network.dto.ImageSignVO
import com.jalvirix.rumian.core.network.dto.LogoutBody
import com.jalvirix.rumian.core.network.dto.PageResultDto
import com.jalvirix.rumian.core.network.dto.PayContinueOrderBody
import com.jalvirix.rumian.core.network.dto.PayCreateOrderBody
import com.jalvirix.rumian.core.network.dto.PayCreateOrderVo
import com.jalvirix.rumian.core.network.dto.PayOrderListDto
import com.jalvirix.rumian.core.network.dto.PayOrderStatusVo
import com.jalvirix.rumian.core.network.dto.PlayHistoryDeleteBody
import com.jalvirix.rumian.core.network.dto.PlayHistoryItemDto
import com.jalvirix.rumian.core.network.dto.PlayHistoryReportBody
import com.jalvirix.rumian.core.network.dto.PlaylistBody
import com.jalvirix.rumian.core.network.dto.PlaylistDto
import com.jalvirix.rumian.core.network.dto.ResourcePlayInfoDto
import com.jalvirix.rumian.core.network.dto.SaveUserCombinationBody
import com.jalvirix.rumian.core.network.dto.SleepAssistantChoiceBody
import com.jalvirix.rumian.core.network.dto.SleepAssistantDefaultDto
import com.jalvirix.rumian.core.network.dto.SleepAssistantEventBody
import com.jalvirix.rumian.core.network.dto.SleepBackgroundSoundSyncResponse
import com.jalvirix.rumian.core.network.dto.SleepReportSyncBody
import com.jalvirix.rumian.core.network.dto.SleepReportSyncDto
import com.jalvirix.rumian.core.network.dto.SleepUserDto
import com.jalvirix.rumian.core.network.dto.SoundCategoryRefSyncResponse
import com.jalvirix.rumian.core.network.dto.SoundSyncResponse
import com.jalvirix.rumian.core.network.dto.TableDataDto
import com.jalvirix.rumian.core.network.dto.UserCombinationSoundDto
import com.jalvirix.rumian.core.network.dto.UserCombinationStatusDto
import com.jalvirix.rumian.core.network.dto.VipPackageDto
import com.jalvirix.rumian.core.network.dto.WechatLoginBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    /**
     * Only mode is required. Every other parameter defaults to null and is then omitted, so
     * calling with just mode = m sends the query "?mode=m". Each lastSelected value is added or
     * dropped on its own, depending only on whether it is null.
     */
    @GET("api/app/home/sleep-assistant/default")
    suspend fun getSleepAssistantDefault(
        @Query("mode") mode: String,
        @Query("localMinute") localMinute: Int? = null,
        @Query("weekday") weekday: Int? = null,
        @Query("timezone") timezone: String? = null,
        @Query("lastSelectedAtMillis") lastSelectedAtMillis: Long? = null,
        @Query("lastSelectedSource") lastSelectedSource: String? = null,
        @Query("lastSelectedSceneCode") lastSelectedSceneCode: String? = null,
        @Query("lastSelectedTargetType") lastSelectedTargetType: Int? = null,
        @Query("lastSelectedTargetId") lastSelectedTargetId: Long? = null
    ): ApiResponse<SleepAssistantDefaultDto>

    /**
     * The body is serialized by the configured converter. The payload is typed Any?, so callers
     * can only inspect the wrapper's own fields.
     */
    @POST("api/app/home/sleep-assistant/choice")
    suspend fun saveSleepAssistantChoice(
        @Body body: SleepAssistantChoiceBody
    ): ApiResponse<Any?>

    /**
     * Fire-and-report call shaped like the choice save above, with an untyped Any? payload.
     */
    @POST("api/app/home/sleep-assistant/event")
    suspend fun reportSleepAssistantEvent(
        @Body body: SleepAssistantEventBody
    ): ApiResponse<Any?>

    /**
     * limit is non-null with a default of 8, so it is sent on every call. localMinute and weekday
     * are sent only when given.
     */
    @GET("api/app/home/topics")
    suspend fun getHomeTopics(
        @Query("localMinute") localMinute: Int? = null,
        @Query("weekday") weekday: Int? = null,
        @Query("limit") limit: Int = 8
    ): ApiResponse<List<AppTopicDto>>

    /**
     * With only a keyword, the defaults produce "keyword=rain&tab=all&pageNum=1&pageSize=20" for
     * keyword "rain". Paging starts at 1 here, not 0.
     */
    @GET("api/app/search/page")
    suspend fun searchPage(
        @Query("keyword") keyword: String,
        @Query("tab") tab: String = "all",
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 20
    ): ApiResponse<PageResultDto<AppSearchItemDto>>

    /**
     * Signs several images in one request. The response is a list of ImageSignVO rather than a
     * single value.
     */
    @POST("api/app/image/sign/batch")
    suspend fun signImageBatch(
        @Body body: ImageSignBatchReq
    ): ApiResponse<List<ImageSignVO>>

    /**
     * Takes no parameters and returns a single manifest DTO inside the wrapper.
     */
    @GET("api/app/content/manifest")
    suspend fun getContentManifest(): ApiResponse<ContentManifestDto>

    /**
     * The sync calls from here through content collections share one shape: an optional
     * clientVersion that is dropped from the URL when null, and a resource-specific sync response.
     */
    @GET("api/app/sound/sync")
    suspend fun syncSound(@Query("clientVersion") clientVersion: Int? = null): ApiResponse<SoundSyncResponse>

    @GET("api/app/sleepBackgroundSound/sync")
    suspend fun syncSleepBackgroundSound(@Query("clientVersion") clientVersion: Int? = null): ApiResponse<SleepBackgroundSoundSyncResponse>

    @GET("api/app/category/sync")
    suspend fun syncCategory(@Query("clientVersion") clientVersion: Int? = null): ApiResponse<CategorySyncResponse>

    @GET("api/app/sound/category-ref/sync")
    suspend fun syncSoundCategoryRef(@Query("clientVersion") clientVersion: Int? = null): ApiResponse<SoundCategoryRefSyncResponse>

    @GET("api/app/iconfont/sync")
    suspend fun syncIconfont(@Query("clientVersion") clientVersion: Int? = null): ApiResponse<IconfontSyncResponse>

    @GET("api/app/combinationSound/sync")
    suspend fun syncCombinationSound(@Query("clientVersion") clientVersion: Int? = null): ApiResponse<CombinationSoundSyncResponse>

    @GET("api/app/contentCollection/sync")
    suspend fun syncContentCollection(@Query("clientVersion") clientVersion: Int? = null): ApiResponse<ContentCollectionSyncResponse>

    /**
     * pageNum, pageSize and contentType are required. isEnabled defaults to 1, so the filter is
     * sent unless a caller passes null explicitly, which removes the parameter entirely.
     */
    @GET("api/app/contentCollection/page")
    suspend fun getContentCollectionPage(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("contentType") contentType: Int,
        @Query("categoryId") categoryId: Int? = null,
        @Query("name") name: String? = null,
        @Query("isEnabled") isEnabled: Int? = 1
    ): ApiResponse<PageResultDto<ContentCollectionDto>>

    /**
     * Unlike the paged listing above, contentType is optional here and paging defaults to page 1
     * of 20.
     */
    @GET("api/app/contentCollection/by-tag")
    suspend fun getContentCollectionByTag(
        @Query("tagId") tagId: Long,
        @Query("contentType") contentType: Int? = null,
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
        @Query("isEnabled") isEnabled: Int? = 1
    ): ApiResponse<PageResultDto<ContentCollectionDto>>

    /**
     * Both values are inserted into the path in the order contentType then id, for example
     * "detail/2/15" for contentType 2 and id 15.
     */
    @GET("api/app/contentCollection/detail/{contentType}/{id}")
    suspend fun getContentCollectionDetail(
        @Path("contentType") contentType: Int,
        @Path("id") id: Long
    ): ApiResponse<ContentCollectionDetailDto>

    /**
     * Same paging and isEnabled defaults as the content collection tag lookup, but there is no
     * contentType filter.
     */
    @GET("api/app/combinationSound/by-tag")
    suspend fun getCombinationSoundByTag(
        @Query("tagId") tagId: Long,
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
        @Query("isEnabled") isEnabled: Int? = 1
    ): ApiResponse<PageResultDto<CombinationSoundDto>>

    /**
     * Paging is required here, and the category and name filters are sent only when non-null.
     */
    @GET("api/app/combinationSound/page")
    suspend fun getCombinationSoundPage(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("categoryId") categoryId: Int? = null,
        @Query("name") name: String? = null,
        @Query("isEnabled") isEnabled: Int? = 1
    ): ApiResponse<PageResultDto<CombinationSoundDto>>

    /**
     * contentType and contentId are both required, so audio is always listed within one content
     * item. mentorId narrows the list only when given.
     */
    @GET("api/app/audio/page")
    suspend fun getAudioPage(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("contentType") contentType: Int,
        @Query("contentId") contentId: Long,
        @Query("mentorId") mentorId: Long? = null,
        @Query("isEnabled") isEnabled: Int? = 1
    ): ApiResponse<PageResultDto<AudioDto>>

    /**
     * The sound id is an Int, while combination and audio play ids are Long. Sound and audio share
     * ResourcePlayInfoDto, but combinations decode into CombinationPlayDto.
     */
    @GET("api/app/sound/play/{id}")
    suspend fun getSoundPlayInfo(@Path("id") id: Int): ApiResponse<ResourcePlayInfoDto>

    @GET("api/app/combinationSound/play/{id}")
    suspend fun getCombinationPlayInfo(@Path("id") id: Long): ApiResponse<CombinationPlayDto>

    @GET("api/app/audio/play/{id}")
    suspend fun getAudioPlayInfo(@Path("id") id: Long): ApiResponse<ResourcePlayInfoDto>

    /**
     * A favorite is addressed by the pair targetType and targetId, and both are required.
     */
    @GET("api/app/favorite/status")
    suspend fun getFavoriteStatus(
        @Query("targetType") targetType: Int,
        @Query("targetId") targetId: Long
    ): ApiResponse<FavoriteStatusDto>

    /**
     * The payload is nullable, so a successful wrapper can still carry no FavoriteStatusDto and
     * callers must handle that case.
     */
    @PUT("api/app/favorite")
    suspend fun setFavorite(@Body body: FavoriteToggleBody): ApiResponse<FavoriteStatusDto?>

    /**
     * Reads favorites by a cursor pair rather than page numbers. Both cursorTime and cursorId are
     * required on every call, limit defaults to 200, and targetType is sent only when non-null.
     */
    @GET("api/app/favorite/sync")
    suspend fun syncFavorites(
        @Query("cursorTime") cursorTime: Long,
        @Query("cursorId") cursorId: Long,
        @Query("limit") limit: Int = 200,
        @Query("targetType") targetType: Int? = null
    ): ApiResponse<FavoriteSyncDto>

    /**
     * targetType is an optional filter that is dropped from the URL when null.
     */
    @GET("api/app/playHistory/page")
    suspend fun getPlayHistoryPage(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("targetType") targetType: Int? = null
    ): ApiResponse<PageResultDto<PlayHistoryItemDto>>

    /**
     * Posts a report body and gets back an untyped payload.
     */
    @POST("api/app/playHistory/report")
    suspend fun reportPlayHistory(@Body body: PlayHistoryReportBody): ApiResponse<Any?>

    /**
     * Deletion is sent as a POST with a body, not as an HTTP DELETE.
     */
    @POST("api/app/playHistory/delete")
    suspend fun deletePlayHistory(@Body body: PlayHistoryDeleteBody): ApiResponse<Any?>

    /**
     * Sends a POST with no body. The only input is the optional targetType query, so with null the
     * request carries no parameters at all.
     */
    @POST("api/app/playHistory/clear")
    suspend fun clearPlayHistory(@Query("targetType") targetType: Int? = null): ApiResponse<Any?>

    /**
     * Plain paged listing with both paging values required and no filters.
     */
    @GET("api/app/playlist/page")
    suspend fun getPlaylistPage(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): ApiResponse<PageResultDto<PlaylistDto>>

    /**
     * The playlist id travels as a query parameter, not as a path segment.
     */
    @GET("api/app/playlist/detail")
    suspend fun getPlaylistDetail(@Query("playlistId") playlistId: Long): ApiResponse<PlaylistDto>

    /**
     * Create, item add and item remove all send PlaylistBody, so a change to that DTO affects all
     * three requests.
     */
    @POST("api/app/playlist/create")
    suspend fun createPlaylist(@Body body: PlaylistBody): ApiResponse<Any?>

    @POST("api/app/playlist/item/add")
    suspend fun addPlaylistItem(@Body body: PlaylistBody): ApiResponse<Any?>

    @POST("api/app/playlist/item/remove")
    suspend fun removePlaylistItem(@Body body: PlaylistBody): ApiResponse<Any?>

    /**
     * The id is sent as a query parameter on a bodyless POST.
     */
    @POST("api/app/playlist/delete")
    suspend fun deletePlaylist(@Query("playlistId") playlistId: Long): ApiResponse<Any?>

    /**
     * Returns every reminder in one list with no paging.
     */
    @GET("api/app/alarmReminder/list")
    suspend fun getAlarmReminderList(): ApiResponse<List<AlarmReminderDto>>

    /**
     * Saving uses PUT and returns a non-null AlarmReminderDto, unlike disable below, whose payload
     * may be null.
     */
    @PUT("api/app/alarmReminder/save")
    suspend fun saveAlarmReminder(@Body body: AlarmReminderSaveBody): ApiResponse<AlarmReminderDto>

    @POST("api/app/alarmReminder/disable")
    suspend fun disableAlarmReminder(@Body body: AlarmReminderDisableBody): ApiResponse<AlarmReminderDto?>

    /**
     * Reminders are deleted by a String clientId rather than a numeric id. Retrofit URL-encodes
     * the value before placing it in the path.
     */
    @DELETE("api/app/alarmReminder/{clientId}")
    suspend fun deleteAlarmReminder(@Path("clientId") clientId: String): ApiResponse<Any?>

    /**
     * Sends a report body and receives SleepReportSyncDto in return.
     */
    @POST("api/app/sleep/report/sync")
    suspend fun syncSleepReport(@Body body: SleepReportSyncBody): ApiResponse<SleepReportSyncDto>

    @GET("api/app/package/list")
    suspend fun getVipPackageList(): ApiResponse<List<VipPackageDto>>

    /**
     * Creating and continuing an order both return PayCreateOrderVo, so callers can handle the two
     * responses with the same code.
     */
    @POST("api/app/pay/create")
    suspend fun createPayOrder(@Body body: PayCreateOrderBody): ApiResponse<PayCreateOrderVo>

    @POST("api/app/pay/continue")
    suspend fun continuePayOrder(@Body body: PayContinueOrderBody): ApiResponse<PayCreateOrderVo>

    /**
     * Looks up an order by its orderNo string.
     */
    @GET("api/app/pay/status")
    suspend fun getPayOrderStatus(@Query("orderNo") orderNo: String): ApiResponse<PayOrderStatusVo>

    /**
     * Returns TableDataDto directly instead of ApiResponse, so this response is not unwrapped the
     * way the other paged calls are. payStatus and payChannel are sent only when non-null.
     */
    @GET("api/app/pay/list")
    suspend fun getPayOrderList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("payStatus") payStatus: String? = null,
        @Query("payChannel") payChannel: String? = null
    ): TableDataDto<PayOrderListDto>

    /**
     * id and userId are both required query parameters.
     */
    @GET("api/app/userCombinationSound/detail")
    suspend fun getUserCombinationDetail(
        @Query("id") id: Long,
        @Query("userId") userId: Long
    ): ApiResponse<UserCombinationSoundDto>

    /**
     * Uses POST with the same SaveUserCombinationBody that saveAndFavoriteUserCombination sends,
     * but returns a status DTO instead of the saved combination.
     */
    @POST("api/app/userCombinationSound/status")
    suspend fun getUserCombinationStatus(@Body body: SaveUserCombinationBody): ApiResponse<UserCombinationStatusDto>

    @POST("api/app/userCombinationSound/saveAndFavorite")
    suspend fun saveAndFavoriteUserCombination(@Body body: SaveUserCombinationBody): ApiResponse<UserCombinationSoundDto>

    /**
     * Both login calls decode into AppLoginResponseDto itself, without the ApiResponse wrapper.
     */
    @POST("api/app/user/wechatLogin")
    suspend fun wechatLogin(@Body body: WechatLoginBody): AppLoginResponseDto

    @POST("api/app/user/guestLogin")
    suspend fun guestLogin(@Body body: GuestLoginBody): AppLoginResponseDto

    /**
     * Takes no parameters and returns SleepUserDto inside the wrapper.
     */
    @GET("api/app/user/info")
    suspend fun getUserInfo(): ApiResponse<SleepUserDto>

    /**
     * Logout sends a LogoutBody and returns an untyped payload.
     */
    @POST("api/app/user/logout")
    suspend fun logout(@Body body: LogoutBody): ApiResponse<Any?>
}
