/*
 * Fetches playlists and their items from the server and mirrors the results into per-user local
 * cache tables, which callers observe as flows. Every suspending operation runs inside
 * safeApiCall, so network, status-check and cache errors come back as Result.failure instead of
 * being thrown, while cancellation still propagates. Reads go through requireData and writes
 * through requireSuccess; both turn a non-200 code into ApiBusinessException carrying the server
 * message or a fallback. Cache writes here run only after that check passes, so a rejected request
 * leaves the cache untouched.
 */
package com.jalvirix.rumian.data.repository.playlist

import com.jalvirix.rumian.core.database.dao.PlaylistCacheDao
import com.jalvirix.rumian.core.database.dao.PlaylistDetailCacheDao
import com.jalvirix.rumian.core.database.entity.PlaylistCacheEntity
import com.jalvirix.rumian.core.database.entity.PlaylistDetailCacheEntity
import com.jalvirix.rumian.core.network.ApiBusinessException
import com.jalvirix.rumian.core.network.ApiResponse
import com.jalvirix.rumian.core.network.ApiService
import com.jalvirix.rumian.core.network.dto.PageResultDto
import com.jalvirix.rumian.core.network.dto.PlaylistBody
import com.jalvirix.rumian.core.network.dto.PlaylistDto
import com.jalvirix.rumian.core.network.dto.PlaylistItemDto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PlaylistRepository @Inject constructor(
    private val apiService: ApiService,
    private val playlistCacheDao: PlaylistCacheDao,
    private val playlistDetailCacheDao: PlaylistDetailCacheDao
) {
    /**
     * Within this class the playlist cache is written only by pagePlaylists on page 1 and by
     * deletePlaylist, so this flow does not reflect later pages or newly created playlists until
     * page 1 is reloaded.
     */
    fun observeCachedPlaylists(userId: Long): Flow<List<PlaylistCacheEntity>> {
        return playlistCacheDao.observeItems(userId)
    }

    /**
     * Rows come from getPlaylistDetail; removePlaylistItem drops single rows and deletePlaylist
     * clears them all.
     */
    fun observeCachedPlaylistDetail(userId: Long, playlistId: Long): Flow<List<PlaylistDetailCacheEntity>> {
        return playlistDetailCacheDao.observeItems(userId, playlistId)
    }

    suspend fun pagePlaylists(pageNum: Int, pageSize: Int, userId: Long): Result<PageResultDto<PlaylistDto>> {
        return safeApiCall {
            val dto = requireData(apiService.getPlaylistPage(pageNum, pageSize), "查询播单失败")
            // Only the first page replaces the user's cached list; later pages are returned but
            // not cached. With pageSize 20 and 45 playlists on the server, the cache holds the 20
            // records of page 1.
            if (pageNum == 1) {
                playlistCacheDao.replaceAllByUser(userId, dto.records.map { it.toCacheEntity(userId) })
            }
            dto
        }
    }

    suspend fun getPlaylistDetail(userId: Long, playlistId: Long): Result<PlaylistDto> {
        return safeApiCall {
            // requireData throws on a non-200 code or null data, so the cache replace below never
            // runs for a failed call.
            val dto = requireData(apiService.getPlaylistDetail(playlistId), "查询播单详情失败")
            playlistDetailCacheDao.replaceAllByPlaylist(
                userId,
                playlistId,
                (dto.items ?: emptyList()).map {
                    it.toDetailCacheEntity(
                        userId = userId,
                        playlistId = playlistId,
                        playlistName = dto.name,
                        playlistCover = dto.cover,
                        playlistCoverResourceType = dto.coverResourceType,
                        playlistCoverResourceId = dto.coverResourceId,
                        playlistCoverVersion = dto.coverVersion,
                        playlistItemCount = dto.itemCount
                    )
                }
            )
            dto
        }
    }

    suspend fun createPlaylist(userId: Long, name: String?, cover: String? = null): Result<Unit> {
        return safeApiCall {
            val response = apiService.createPlaylist(
                PlaylistBody(
                    name = name,
                    cover = cover
                )
            )
            // No cache write follows, so the new playlist stays absent from the cached list until
            // page 1 is fetched again.
            requireSuccess(response, "创建播单失败")
        }
    }

    suspend fun deletePlaylist(userId: Long, playlistId: Long): Result<Unit> {
        return safeApiCall {
            val response = apiService.deletePlaylist(playlistId)
            requireSuccess(response, "删除播单失败")
            // Removes both the list row and every cached item of the playlist, so neither observed
            // flow keeps showing it.
            playlistCacheDao.deleteItem(userId, playlistId)
            playlistDetailCacheDao.deleteAllByPlaylist(userId, playlistId)
        }
    }

    suspend fun addItemToPlaylist(userId: Long, playlistId: Long, itemType: Int, itemId: Long): Result<Unit> {
        return safeApiCall {
            val response = apiService.addPlaylistItem(
                PlaylistBody(
                    playlistId = playlistId,
                    itemType = itemType,
                    itemId = itemId
                )
            )
            // The detail cache is not touched; the new item appears there only after
            // getPlaylistDetail runs again.
            requireSuccess(response, "加入播单失败")
        }
    }

    suspend fun removePlaylistItem(userId: Long, playlistId: Long, itemType: Int, itemId: Long): Result<Unit> {
        return safeApiCall {
            val response = apiService.removePlaylistItem(
                PlaylistBody(
                    playlistId = playlistId,
                    itemType = itemType,
                    itemId = itemId
                )
            )
            requireSuccess(response, "删除播单条目失败")
            // Deletes only the row matching user, playlist, type and id; the cached
            // playlistItemCount in the remaining rows keeps its old value.
            playlistDetailCacheDao.deleteItem(userId, playlistId, itemType, itemId)
        }
    }

    /**
     * Any Exception from the request, the success check or the cache write, other than
     * cancellation, becomes a failure. A cache write that fails after the server succeeded is still
     * reported as failure.
     */
    private suspend fun <T> safeApiCall(block: suspend () -> T): Result<T> {
        return try {
            Result.success(block())
        } catch (error: CancellationException) {
            // Rethrowing cancellation lets the calling coroutine stop normally instead of
            // receiving it as a failure value.
            throw error
        } catch (error: Exception) {
            Result.failure(error)
        }
    }

    /**
     * Only code 200 counts as success and any response data is ignored; otherwise the server msg
     * is used, or defaultMessage when msg is empty or whitespace.
     */
    private fun requireSuccess(response: ApiResponse<*>, defaultMessage: String) {
        if (response.code != 200) {
            throw ApiBusinessException(response.code, response.msg.ifBlank { defaultMessage })
        }
    }

    /**
     * Returns data only when the code is 200 and data is non-null; a 200 with null data still
     * throws, carrying code 200.
     */
    private fun <T> requireData(response: ApiResponse<T>, defaultMessage: String): T {
        return response.data?.takeIf { response.code == 200 }
            ?: throw ApiBusinessException(response.code, response.msg.ifBlank { defaultMessage })
    }

    /**
     * Text fields are trimmed before caching, and updatedAt records the local write time, separate
     * from the server's updateTime.
     */
    private fun PlaylistDto.toCacheEntity(userId: Long): PlaylistCacheEntity =
        PlaylistCacheEntity(
            userId = userId,
            playlistId = id,
            name = name?.trim(),
            cover = cover?.trim(),
            coverResourceType = coverResourceType?.trim(),
            coverResourceId = coverResourceId,
            coverVersion = coverVersion,
            sort = sort,
            itemCount = itemCount,
            createTime = createTime,
            updateTime = updateTime,
            updatedAt = System.currentTimeMillis()
        )

    /**
     * The playlist-level values are passed in from the parent DTO, so every row of one playlist
     * carries the same name, cover and item count.
     */
    private fun PlaylistItemDto.toDetailCacheEntity(
        userId: Long,
        playlistId: Long,
        playlistName: String?,
        playlistCover: String?,
        playlistCoverResourceType: String?,
        playlistCoverResourceId: Long?,
        playlistCoverVersion: Int?,
        playlistItemCount: Int?
    ): PlaylistDetailCacheEntity =
        PlaylistDetailCacheEntity(
            userId = userId,
            playlistId = playlistId,
            itemId = itemId,
            itemType = itemType,
            contentId = contentId,
            contentType = contentType,
            title = title?.trim(),
            cover = cover?.trim(),
            coverResourceType = coverResourceType?.trim(),
            coverResourceId = coverResourceId,
            coverVersion = coverVersion,
            brief = brief?.trim(),
            durationSec = durationSec,
            sort = sort,
            backgroundColor = backgroundColor?.trim(),
            iconCode1 = iconCode1?.trim(),
            iconCode2 = iconCode2?.trim(),
            iconCode3 = iconCode3?.trim(),
            playlistName = playlistName?.trim(),
            playlistCover = playlistCover?.trim(),
            playlistCoverResourceType = playlistCoverResourceType?.trim(),
            playlistCoverResourceId = playlistCoverResourceId,
            playlistCoverVersion = playlistCoverVersion,
            playlistItemCount = playlistItemCount,
            updatedAt = System.currentTimeMillis()
        )
}
