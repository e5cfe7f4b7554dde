/*
 * Runs three paged search queries against ApiService on the IO dispatcher. Each call is wrapped in
 * a Result, so an exception from the network call becomes a failure. A response whose code is not
 * 200, or whose data is null, also becomes a failure through the shared requireData check.
 */
package com.jalvirix.rumian.data.repository.search

import com.jalvirix.rumian.core.network.ApiResponse
import com.jalvirix.rumian.core.network.ApiService
import com.jalvirix.rumian.core.network.dto.AppSearchItemDto
import com.jalvirix.rumian.core.network.dto.CombinationSoundDto
import com.jalvirix.rumian.core.network.dto.ContentCollectionDto
import com.jalvirix.rumian.core.network.dto.PageResultDto
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class SearchRepository @Inject constructor(
    private val apiService: ApiService
) {
    suspend fun search(
        keyword: String,
        tab: String,
        pageNum: Int,
        pageSize: Int
    ): Result<PageResultDto<AppSearchItemDto>> = withContext(Dispatchers.IO) {
        runCatching {
            apiService.searchPage(
                keyword = keyword,
                tab = tab,
                pageNum = pageNum,
                pageSize = pageSize
            ).requireData("搜索失败")
        }
    }

    suspend fun searchContentByTag(
        tagId: Long,
        contentType: Int?,
        pageNum: Int,
        pageSize: Int
    ): Result<PageResultDto<ContentCollectionDto>> = withContext(Dispatchers.IO) {
        runCatching {
            // Only enabled entries are requested, and contentType may be passed as null.
            apiService.getContentCollectionByTag(
                tagId = tagId,
                contentType = contentType,
                pageNum = pageNum,
                pageSize = pageSize,
                isEnabled = 1
            ).requireData("标签内容查询失败")
        }
    }

    suspend fun searchCombinationByTag(
        tagId: Long,
        pageNum: Int,
        pageSize: Int
    ): Result<PageResultDto<CombinationSoundDto>> = withContext(Dispatchers.IO) {
        runCatching {
            apiService.getCombinationSoundByTag(
                tagId = tagId,
                pageNum = pageNum,
                pageSize = pageSize,
                isEnabled = 1
            ).requireData("标签组合音查询失败")
        }
    }

    /**
     * Succeeds only when the code is 200 and data is present. Otherwise it throws
     * IllegalStateException carrying the server's msg, or the caller's default message when msg is
     * blank. runCatching in the caller then turns that into a failed Result.
     */
    private fun <T> ApiResponse<T>.requireData(defaultMessage: String): T {
        return if (code == 200 && data != null) {
            data
        } else {
            throw IllegalStateException(msg.ifBlank { defaultMessage })
        }
    }
}
