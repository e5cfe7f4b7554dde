/*
 * Immutable data for one topic detail row: identifiers, type codes, display text and optional
 * extras.
 */
package com.jalvirix.rumian.feature.topic

/**
 * Only recommendId, contentType, contentId and title are required; other fields default to null or
 * false.
 */
data class TopicDetailItemUi(
    val recommendId: Long,
    val contentType: Int,
    val contentId: Long,
    val parentContentType: Int? = null,
    val parentContentId: Long? = null,
    val title: String,
    val subtitle: String? = null,
    val cover: String? = null,
    val isVip: Boolean = false,
    val score: Double? = null
)
