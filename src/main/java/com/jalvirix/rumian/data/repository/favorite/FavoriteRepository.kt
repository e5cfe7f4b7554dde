/*
 * Keeps a per-user local cache of favorite flags in step with the server. Reads come straight from
 * the cache DAO, either as flows or as one-shot lookups. Writes call ApiService first and touch
 * the cache only after requireData accepts the response, so a failed call leaves the cache
 * unchanged. syncFavorites pages through server changes using a stored time/id cursor for each
 * user and type scope, and applies each record as a delete or an upsert. Each public method that
 * calls the network returns a Result through safeApiCall instead of throwing, except on
 * cancellation.
 */
package com.jalvirix.rumian.data.repository.favorite

import com.jalvirix.rumian.core.database.dao.FavoriteCacheDao
import com.jalvirix.rumian.core.database.dao.FavoriteSyncCursorDao
import com.jalvirix.rumian.core.database.entity.FavoriteCacheEntity
import com.jalvirix.rumian.core.database.entity.FavoriteSyncCursorEntity
import com.jalvirix.rumian.core.network.ApiBusinessException
import com.jalvirix.rumian.core.network.ApiResponse
import com.jalvirix.rumian.core.network.ApiService
import com.jalvirix.rumian.core.network.dto.FavoriteItemDto
import com.jalvirix.rumian.core.network.dto.FavoriteStatusDto
import com.jalvirix.rumian.core.network.dto.FavoriteToggleBody

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Holds no mutable state of its own; all state lives in the two DAOs and on the server.
 */
@Singleton
class FavoriteRepository @Inject constructor(
    private val apiService: ApiService,
    private val favoriteCacheDao: FavoriteCacheDao,
    private val favoriteSyncCursorDao: FavoriteSyncCursorDao
) {

    fun observeFavoriteStatus(userId: Long, targetType: Int, targetId: Long): Flow<Boolean> {
        // A missing row maps to false, so this flow cannot tell "never cached" from "not
        // favorited"; getCachedFavoriteStatus keeps that difference by returning null.
        return favoriteCacheDao.observeItem(userId, targetType, targetId).map { it?.favorited == true }
    }

    suspend fun getCachedFavoriteStatus(userId: Long, targetType: Int, targetId: Long): Boolean? {
        return favoriteCacheDao.getItemOnce(userId, targetType, targetId)?.favorited
    }

    fun observeCachedFavorites(userId: Long): Flow<List<FavoriteCacheEntity>> {
        return favoriteCacheDao.observeFavoritedItems(userId)
    }

    suspend fun upsertLocalFavoriteStatus(
        userId: Long,
        targetType: Int,
        targetId: Long,
        contentType: Int? = null,
        favorited: Boolean
    ) {
        val existing = favoriteCacheDao.getItemOnce(userId, targetType, targetId)
        val row = if (existing == null) {
            FavoriteCacheEntity(
                userId = userId,
                targetType = targetType,
                targetId = targetId,
                contentType = contentType,
                favorited = favorited,
                updatedAt = now()
            )
        } else {
            // A stored contentType wins and the argument only fills a null one: stored 3 with
            // argument 5 stays 3, while stored null with argument 5 becomes 5. copy also keeps the
            // title, cover and other display fields already cached.
            existing.copy(
                contentType = existing.contentType ?: contentType,
                favorited = favorited,
                updatedAt = now()
            )
        }
        favoriteCacheDao.upsert(row)
    }

    suspend fun getFavoriteStatus(userId: Long, targetType: Int, targetId: Long): Result<FavoriteStatusDto> {
        return safeApiCall {
            val data = requireData(
                apiService.getFavoriteStatus(targetType, targetId),
                "查询收藏状态失败"
            )
            // This runs only after requireData has passed, so a failed lookup leaves the cache as
            // it was; a newly created row gets only the flag, with no contentType or display
            // fields.
            val existing = favoriteCacheDao.getItemOnce(userId, targetType, targetId)
            favoriteCacheDao.upsert(
                existing?.copy(
                    favorited = data.favorited,
                    updatedAt = now()
                ) ?: FavoriteCacheEntity(
                    userId = userId,
                    targetType = targetType,
                    targetId = targetId,
                    favorited = data.favorited,
                    updatedAt = now()
                )
            )
            // Returns the server DTO itself, not the cached row.
            data
        }
    }

    suspend fun addFavorite(userId: Long, targetType: Int, targetId: Long, contentType: Int? = null): Result<Unit> {
        return setFavoriteInternal(userId, targetType, targetId, contentType, true)
    }

    suspend fun cancelFavorite(userId: Long, targetType: Int, targetId: Long, contentType: Int? = null): Result<Unit> {
        return setFavoriteInternal(userId, targetType, targetId, contentType, false)
    }

    /**
     * 按最终状态（未收藏）处理：尝试通知服务端取消收藏（失败时忽略），并删除本地缓存条目。
     */
    suspend fun purgeInvalidFavorite(
        userId: Long,
        targetType: Int,
        targetId: Long,
        contentType: Int? = null
    ): Result<Unit> {
        return safeApiCall {
            // The server result is discarded and every failure of this call is swallowed, so the
            // delete below runs anyway and the Result fails only if deleteItem throws.
            runCatching {
                requireData(
                    apiService.setFavorite(
                        FavoriteToggleBody(
                            targetType = targetType,
                            targetId = targetId,
                            contentType = contentType,
                            favorited = false
                        )
                    ),
                    "取消收藏失败"
                )
            }
            // Removes the row instead of storing false, so afterwards observeFavoriteStatus emits
            // false and getCachedFavoriteStatus returns null.
            favoriteCacheDao.deleteItem(userId, targetType, targetId)
        }
    }

    private suspend fun setFavoriteInternal(
        userId: Long,
        targetType: Int,
        targetId: Long,
        contentType: Int?,
        favorited: Boolean
    ): Result<Unit> {
        return safeApiCall {
            requireData(
                apiService.setFavorite(
                    FavoriteToggleBody(
                        targetType = targetType,
                        targetId = targetId,
                        contentType = contentType,
                        favorited = favorited
                    )
                ),
                if (favorited) "收藏失败" else "取消收藏失败"
            )
            // Reached only when the server accepted the change; if requireData throws, the Result
            // is a failure and the cache keeps its previous value.
            upsertLocalFavoriteStatus(
                userId = userId,
                targetType = targetType,
                targetId = targetId,
                contentType = contentType,
                favorited = favorited
            )
        }
    }

    suspend fun syncFavorites(
        userId: Long,
        targetType: Int? = null,
        limit: Int = DEFAULT_SYNC_LIMIT,
        forceFull: Boolean = false
    ): Result<Unit> {
        return safeApiCall {
            // A null targetType is stored under key 0 and any other type under its own value, so
            // each scope keeps a separate cursor.
            val cursorScope = targetType ?: TARGET_TYPE_KEY_ALL
            // Clearing first makes the get below return null, so the sync restarts from cursor (0,
            // 0).
            if (forceFull) {
                favoriteSyncCursorDao.clear(userId, cursorScope)
            }
            var cursor = favoriteSyncCursorDao.get(userId, cursorScope) ?: FavoriteSyncCursorEntity(
                userId = userId,
                targetTypeKey = cursorScope,
                cursorTime = 0L,
                cursorId = 0L,
                lastSyncAt = 0L
            )
            // Because the wipe condition also checks this flag, the wipe runs at most once per
            // call, even if a later page hands back a nextCursorTime of 0.
            var firstPage = true
            while (true) {
                val page = requireData(
                    apiService.syncFavorites(
                        cursorTime = cursor.cursorTime,
                        cursorId = cursor.cursorId,
                        limit = limit,
                        targetType = targetType
                    ),
                    "同步我的喜欢失败"
                )
                // A full sync of all types starts from scratch, so the local cache is rebuilt.
                if (cursor.cursorTime == 0L && firstPage && targetType == null) {
                    // This happens only after the first page has been fetched, so a failed first
                    // request leaves the old cache in place; a sync limited to one type never
                    // wipes.
                    favoriteCacheDao.deleteAllByUser(userId = userId)
                }
                applyRemoteChanges(userId = userId, records = page.records)
                cursor = FavoriteSyncCursorEntity(
                    userId = userId,
                    targetTypeKey = cursorScope,
                    cursorTime = page.nextCursorTime,
                    cursorId = page.nextCursorId,
                    lastSyncAt = now()
                )
                // The cursor is saved after every page, so if a later page fails, the earlier
                // pages stay applied and the next call resumes from the last saved cursor.
                favoriteSyncCursorDao.upsert(cursor)
                // This is the loop's only normal exit; any error leaves through an exception that
                // safeApiCall turns into a failure.
                if (!page.hasMore) {
                    break
                }
                firstPage = false
            }
        }
    }

    private suspend fun applyRemoteChanges(userId: Long, records: List<FavoriteItemDto>) {
        for (item in records) {
            // An unfavorited record deletes the row instead of storing false, the same way
            // purgeInvalidFavorite does.
            if (!item.favorited) {
                favoriteCacheDao.deleteItem(
                    userId = userId,
                    targetType = item.targetType,
                    targetId = item.targetId
                )
            } else {
                // The server record replaces the whole row, including contentType, even when the
                // server sends it as null.
                favoriteCacheDao.upsert(item.toCacheEntity(userId = userId))
            }
        }
    }

    /**
     * Any exception thrown by the block except cancellation, including a business error from
     * requireData, becomes Result.failure; cancellation is rethrown to the caller.
     */
    private suspend fun <T> safeApiCall(block: suspend () -> T): Result<T> {
        return try {
            Result.success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Only Exception subclasses are caught here; other Throwables such as Error still
            // reach the caller.
            Result.failure(e)
        }
    }

    private fun requireSuccess(response: ApiResponse<*>, defaultMessage: String) {
        if (response.code != 200) {
            throw ApiBusinessException(
                code = response.code,
                message = response.msg.ifBlank { defaultMessage }
            )
        }
    }

    private fun <T> requireData(response: ApiResponse<T>, defaultMessage: String): T {
        // A 200 response with null data also counts as failure. For example, code 200, msg "" and
        // data null throws ApiBusinessException with code 200 and the default message.
        if (response.code != 200 || response.data == null) {
            throw ApiBusinessException(
                code = response.code,
                message = response.msg.ifBlank { defaultMessage }
            )
        }
        return response.data
    }

    private fun FavoriteItemDto.toCacheEntity(userId: Long): FavoriteCacheEntity {
        // Trimming keeps nulls as null, but a blank string becomes empty rather than null.
        // updatedAt takes the server timestamp when present, so synced rows carry server time
        // while local toggles carry the device clock.
        return FavoriteCacheEntity(
            userId = userId,
            targetType = targetType,
            targetId = targetId,
            contentType = contentType,
            favorited = favorited,
            favoriteId = favoriteId,
            title = title?.trim(),
            brief = brief?.trim(),
            cover = cover?.trim(),
            durationSec = durationSec,
            backgroundColor = backgroundColor?.trim(),
            iconCode1 = iconCode1?.trim(),
            iconCode2 = iconCode2?.trim(),
            iconCode3 = iconCode3?.trim(),
            soundName1 = soundName1?.trim(),
            soundName2 = soundName2?.trim(),
            soundName3 = soundName3?.trim(),
            updatedAt = updateTimeMillis ?: now()
        )
    }

    private fun now(): Long = System.currentTimeMillis()

    companion object {
        // Page size syncFavorites requests when the caller gives no limit.
        private const val DEFAULT_SYNC_LIMIT = 200
        // Cursor scope key used when syncFavorites runs without a targetType.
        private const val TARGET_TYPE_KEY_ALL = 0
    }
}
