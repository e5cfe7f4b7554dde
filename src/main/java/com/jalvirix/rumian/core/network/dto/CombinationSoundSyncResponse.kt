/*
 * Sync reply carrying changed combinations and deleted ids; omitted fields default to zero, false
 * or empty lists.
 */
package com.jalvirix.rumian.core.network.dto

data class CombinationSoundSyncResponse(
    val serverVersion: Int = 0,
    val needSync: Boolean = false,
    val changedItems: List<CombinationSoundDto> = emptyList(),
    val deletedIds: List<Long> = emptyList()
)
