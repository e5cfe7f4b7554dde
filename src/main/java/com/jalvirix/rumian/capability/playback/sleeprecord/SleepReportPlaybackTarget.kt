package com.jalvirix.rumian.capability.playback.sleeprecord

/**
 * As a data class, equality covers every field, so targets sharing itemKey but differing in
 * progress or volume compare unequal.
 */
data class SleepReportPlaybackTarget(
    val itemKey: String,
    val targetType: Int,
    val targetId: Long?,
    val contentType: Int?,
    val title: String,
    val subtitle: String?,
    val cover: String?,
    val brief: String?,
    val mixKey: String?,
    val iconCode1: String?,
    val iconCode2: String?,
    val iconCode3: String?,
    val colorHex1: String?,
    val colorHex2: String?,
    val colorHex3: String?,
    val soundName1: String?,
    val soundName2: String?,
    val soundName3: String?,
    val sound1Id: Long?,
    val sound1Volume: Int?,
    val sound2Id: Long?,
    val sound2Volume: Int?,
    val sound3Id: Long?,
    val sound3Volume: Int?,
    val lastProgressSec: Int?,
    val durationSec: Int?,
)
