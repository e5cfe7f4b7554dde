package com.jalvirix.rumian.core.database.entity

/**
 * Only the keys and updatedAt are required; every other field may be null.
 */
data class AudioEntity(
    val id: Long,
    val contentType: Int,
    val contentId: Long,
    val chapterNo: Int,
    val mentorId: Long,

    val title: String?,
    val duration: Int?,
    val audioUrl: String?,
    val isVipOnly: Int?,
    val version: Int?,
    val mentorName: String?,
    val mentorAvatar: String?,
    val sort: Int?,
    val isEnabled: Int?,
    val updatedAt: Long
)
