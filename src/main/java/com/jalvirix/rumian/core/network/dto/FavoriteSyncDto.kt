/*
 * Holds one page of favorite records and a time-plus-id cursor; the defaults describe an empty
 * page with no more to fetch.
 */
package com.jalvirix.rumian.core.network.dto

data class FavoriteSyncDto(
    val records: List<FavoriteItemDto> = emptyList(),

    // 游标拆分：nextCursorTime + nextCursorId
    val nextCursorTime: Long = 0L,
    val nextCursorId: Long = 0L,
    val hasMore: Boolean = false,
)
