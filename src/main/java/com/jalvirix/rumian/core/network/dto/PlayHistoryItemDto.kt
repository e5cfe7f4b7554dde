/*
 * Holds one play-history record as a network data object with no logic of its own.
 */
package com.jalvirix.rumian.core.network.dto

/**
 * Only historyId, userId and targetType are non-null, so readers must handle every other field
 * being null. The icon code, sound name, sound id and volume fields each come in parallel slots
 * numbered 1 to 3.
 */
data class PlayHistoryItemDto(
    val historyId: Long,
    val userId: Long,

    val targetType: Int,
    val targetId: Long?,

    val contentType: Int?,
    val title: String?,
    val cover: String?,
    val brief: String?,

    val durationSec: Int?,
    val lastProgressSec: Int?,

    val playCount: Int?,
    val lastPlayTime: String?,
    val lastPlayTimeMs: Long?,

    val mixKey: String?,
    val backgroundColor: String?,

    val iconCode1: String?,
    val iconCode2: String?,
    val iconCode3: String?,

    val soundName1: String?,
    val soundName2: String?,
    val soundName3: String?,

    val sound1Id: Long?,
    val sound2Id: Long?,
    val sound3Id: Long?,

    val sound1Volume: Int?,
    val sound2Volume: Int?,
    val sound3Volume: Int?
)
