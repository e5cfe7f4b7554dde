/*
 * Carries a sound sync reply, where every field defaults to empty, zero or false when omitted.
 */
package com.jalvirix.rumian.core.network.dto

data class SoundSyncResponse(
    val changedSounds: List<SoundSyncItemDto> = emptyList(),
    val deletedIds: List<Long> = emptyList(),
    val serverVersion: Int = 0,
    val needSync: Boolean = false,
)
