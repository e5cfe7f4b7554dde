/*
 * Carries one play-history report; only targetType must be given, and every other field defaults
 * to null.
 */
package com.jalvirix.rumian.core.network.dto

/**
 * Each of the three sound slots pairs an id with a volume, and both are optional.
 */
data class PlayHistoryReportBody(
    val targetType: Int,
    val targetId: Long? = null,
    val contentType: Int? = null,
    val title: String? = null,
    val cover: String? = null,
    val brief: String? = null,
    val mixKey: String? = null,
    val sound1Id: Long? = null,
    val sound1Volume: Int? = null,
    val sound2Id: Long? = null,
    val sound2Volume: Int? = null,
    val sound3Id: Long? = null,
    val sound3Volume: Int? = null,
    val lastProgressSec: Int? = null,
    val durationSec: Int? = null,
)
