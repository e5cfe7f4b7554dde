/*
 * Wraps three ApiService combination calls (save-and-favorite, status query, detail lookup) so
 * each returns a Kotlin Result instead of throwing. Every call passes its response through the
 * private requireData extension, which raises ApiBusinessException for a bad code or missing data.
 * The surrounding catch blocks turn that, or any other Exception, into a failure. The repository
 * keeps no state beyond the injected service.
 */
package com.jalvirix.rumian.data.repository.content

import com.jalvirix.rumian.core.network.ApiBusinessException
import com.jalvirix.rumian.core.network.ApiResponse
import com.jalvirix.rumian.core.network.ApiService
import com.jalvirix.rumian.core.network.dto.SaveUserCombinationBody
import com.jalvirix.rumian.core.network.dto.UserCombinationSoundDto
import com.jalvirix.rumian.core.network.dto.UserCombinationStatusDto
import kotlin.coroutines.cancellation.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 用户组合保存与收藏 API 封装。
 */
@Singleton
class UserCombinationSoundRepository @Inject constructor(
    private val apiService: ApiService
) {

    /**
     * Every Exception other than cancellation, whether from the network or from requireData, comes
     * back as Result.failure instead of being thrown.
     */
    suspend fun saveAndFavorite(body: SaveUserCombinationBody): Result<UserCombinationSoundDto> {
        return try {
            val apiResponse = apiService.saveAndFavoriteUserCombination(body)
            Result.success(apiResponse.requireData(defaultMessage = "保存组合失败"))
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates; the general Exception catch
            // below would otherwise swallow it into a failure Result.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Takes the same body type as saving and handles failures the same way.
     */
    suspend fun getStatus(body: SaveUserCombinationBody): Result<UserCombinationStatusDto> {
        return try {
            val apiResponse = apiService.getUserCombinationStatus(body)
            Result.success(apiResponse.requireData(defaultMessage = "查询组合状态失败"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getDetail(id: Long, userId: Long): Result<UserCombinationSoundDto> {
        return try {
            val apiResponse = apiService.getUserCombinationDetail(id = id, userId = userId)
            Result.success(apiResponse.requireData(defaultMessage = "查询组合详情失败"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

/**
 * Example: code 200 with null data still throws; code 500 with a blank msg throws carrying
 * defaultMessage.
 */
private fun <T> ApiResponse<T>.requireData(defaultMessage: String): T {
    val payload = data
    if (code != 200 || payload == null) {
        // Empty or whitespace-only server messages fall back to the caller's default text.
        val finalMessage = msg.ifBlank { defaultMessage }
        throw ApiBusinessException(code = code, message = finalMessage)
    }
    return payload
}
