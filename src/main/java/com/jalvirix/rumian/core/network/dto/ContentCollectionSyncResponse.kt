/*
 * Sync reply: a server version, a need-sync flag, changed collections and deleted ids.
 */
package com.jalvirix.rumian.core.network.dto

data class ContentCollectionSyncResponse(
    val serverVersion: Int = 0,
    val needSync: Boolean = false,
    val changedItems: List<ContentCollectionDto> = emptyList(),
    val deletedIds: List<Long> = emptyList()
)
