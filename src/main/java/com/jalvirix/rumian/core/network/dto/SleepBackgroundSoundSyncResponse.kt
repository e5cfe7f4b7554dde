/*
 * Every field has a default (empty lists, zero serverVersion, false needSync), so this can be
 * built with no arguments.
 */
package com.jalvirix.rumian.core.network.dto

data class SleepBackgroundSoundSyncResponse(
    val changedItems: List<SleepBackgroundSoundSyncItemDto> = emptyList(),
    val deletedIds: List<Long> = emptyList(),
    val serverVersion: Int = 0,
    val needSync: Boolean = false
)
