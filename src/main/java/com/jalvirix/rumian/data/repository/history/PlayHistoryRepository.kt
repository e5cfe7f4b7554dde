/*
 * Keeps play history in step between the remote API and a per-user local cache, giving callers the
 * cache as a Flow and the server as the source for paging. Network calls run inside safeApiCall,
 * so ordinary failures come back as a failed Result instead of being thrown. Responses pass
 * through requireSuccess or requireData, which turn any code other than 200 into an
 * ApiBusinessException. Cache writes happen only after those checks pass, except in
 * purgeInvalidHistory, which drops the cached item whether or not the server delete worked.
 */
package com.jalvirix.rumian.data.repository.history

import com.jalvirix.rumian.core.database.dao.PlayHistoryCacheDao
import com.jalvirix.rumian.core.database.entity.PlayHistoryCacheEntity
import com.jalvirix.rumian.core.network.ApiBusinessException
import com.jalvirix.rumian.core.network.ApiResponse
import com.jalvirix.rumian.core.network.ApiService
import com.jalvirix.rumian.core.network.dto.PageResultDto
import com.jalvirix.rumian.core.network.dto.PlayHistoryItemDto
import com.jalvirix.rumian.core.network.dto.PlayHistoryReportBody
import com.jalvirix.rumian.core.network.dto.PlayHistoryDeleteBody
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow

@Singleton
class PlayHistoryRepository @Inject constructor(
    private val apiService: ApiService,
    private val playHistoryCacheDao: PlayHistoryCacheDao
) {
    /**
     * Reads only from the cache and never calls the network, so it shows whatever the paging,
     * purge and clear methods last wrote.
     */
    fun observeCachedHistory(userId: Long): Flow<List<PlayHistoryCacheEntity>> {
        return playHistoryCacheDao.observeItems(userId)
    }

    /**
     * Succeeds only on code 200, and the cache is not touched.
     */
    suspend fun reportHistory(body: PlayHistoryReportBody): Result<Unit> {
        return safeApiCall {
            val response = apiService.reportPlayHistory(body)
            requireSuccess(response, "记录播放历史失败")
        }
    }

    suspend fun pageHistory(
        pageNum: Int,
        pageSize: Int,
        userId: Long,
        targetType: Int? = null
    ): Result<PageResultDto<PlayHistoryItemDto>> {
        return safeApiCall {
            val response = apiService.getPlayHistoryPage(pageNum, pageSize, targetType)
            // Throws before any cache write if the code is not 200 or data is null, so a failed
            // page leaves the cache as it was.
            val page = requireData(response, "查询播放历史失败")

            // Only the unfiltered first page refreshes the local cache.
            if (targetType == null && pageNum == 1) {
                // Entries are keyed by the caller's userId, not by anything in the response.
                playHistoryCacheDao.replaceAllByUser(
                    userId = userId,
                    items = page.records.map { toCacheEntity(it, userId) }
                )
            }

            // The page is returned as received, whether or not it was cached.
            page
        }
    }

    suspend fun purgeInvalidHistory(
        userId: Long,
        historyId: Long
    ): Result<Unit> {
        return safeApiCall {
            // A historyId of zero or less returns success without calling the server or the cache.
            if (historyId <= 0L) return@safeApiCall
            // Remote deletion failures are ignored; the cached item is removed regardless.
            runCatching {
                val response = apiService.deletePlayHistory(PlayHistoryDeleteBody(historyId))
                requireSuccess(response, "删除播放历史失败")
            }
            // A DAO exception here still becomes a failed Result through safeApiCall.
            playHistoryCacheDao.deleteItem(userId, historyId)
        }
    }

    suspend fun clearHistory(
        userId: Long,
        targetType: Int? = null
    ): Result<Unit> {
        return safeApiCall {
            val response = apiService.clearPlayHistory(targetType)
            // The server clear must succeed before the cache changes; on a non-200 code the cached
            // items stay.
            requireSuccess(response, "清空播放历史失败")

            // A null targetType clears all of this user's entries; otherwise only entries with
            // that targetType are removed.
            if (targetType == null) {
                playHistoryCacheDao.deleteAllByUser(userId)
            } else {
                playHistoryCacheDao.deleteByUserAndTargetType(userId, targetType)
            }
        }
    }

    /**
     * Any Exception from the block other than cancellation, including ApiBusinessException from
     * the require helpers, becomes a failed Result instead of propagating; cancellation and
     * throwables that are not Exceptions still propagate.
     */
    private suspend fun <T> safeApiCall(block: suspend () -> T): Result<T> {
        return try {
            Result.success(block())
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            Result.failure(exception)
        }
    }

    private fun requireSuccess(response: ApiResponse<*>, defaultMessage: String) {
        // A blank msg falls back to defaultMessage, so the exception always carries some text.
        if (response.code != 200) {
            throw ApiBusinessException(response.code, response.msg.ifBlank { defaultMessage })
        }
    }

    private fun <T> requireData(response: ApiResponse<T>, defaultMessage: String): T {
        val data = response.data
        // A 200 response with null data also fails, and its exception carries code 200.
        if (response.code != 200 || data == null) {
            throw ApiBusinessException(response.code, response.msg.ifBlank { defaultMessage })
        }
        return data
    }

    private fun toCacheEntity(item: PlayHistoryItemDto, userId: Long): PlayHistoryCacheEntity {
        // Read once so updatedAt and the fallback sortTime carry the same instant.
        val now = System.currentTimeMillis()
        // Text fields are trimmed and nulls stay null; numeric fields are copied as they are.
        return PlayHistoryCacheEntity(
            userId = userId,
            historyId = item.historyId,
            targetType = item.targetType,
            targetId = item.targetId,
            contentType = item.contentType,
            title = item.title?.trim(),
            cover = item.cover?.trim(),
            brief = item.brief?.trim(),
            durationSec = item.durationSec,
            lastProgressSec = item.lastProgressSec,
            playCount = item.playCount,
            lastPlayTime = item.lastPlayTime,
            mixKey = item.mixKey?.trim(),
            backgroundColor = item.backgroundColor?.trim(),
            iconCode1 = item.iconCode1?.trim(),
            iconCode2 = item.iconCode2?.trim(),
            iconCode3 = item.iconCode3?.trim(),
            soundName1 = item.soundName1?.trim(),
            soundName2 = item.soundName2?.trim(),
            soundName3 = item.soundName3?.trim(),
            sound1Id = item.sound1Id,
            sound1Volume = item.sound1Volume,
            sound2Id = item.sound2Id,
            sound2Volume = item.sound2Volume,
            sound3Id = item.sound3Id,
            sound3Volume = item.sound3Volume,
            sortTime = item.lastPlayTimeMs ?: parseServerDateTime(item.lastPlayTime) ?: now,
            updatedAt = now
        )
    }

    /**
     * Builds a new formatter on each call because SimpleDateFormat is not thread-safe; it uses the
     * default locale and the device time zone, and returns null for blank or unparseable input so
     * sortTime can fall back to now.
     */
    private fun parseServerDateTime(raw: String?): Long? {
        if (raw.isNullOrBlank()) return null
        return try {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            format.parse(raw.trim())?.time
        } catch (_: Throwable) {
            null
        }
    }
}
