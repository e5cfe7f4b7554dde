/*
 * Immutable topic detail screen state: header text, VIP flag, loading and error status, items, and
 * mix ids being launched.
 */
package com.jalvirix.rumian.feature.topic

data class TopicDetailUiState(
    val topicId: Long = 0L,
    val title: String = "专题",
    val subtitle: String = "",
    val isVip: Boolean = false,
    val loading: Boolean = false,
    val errorMessage: String? = null,
    val items: List<TopicDetailItemUi> = emptyList(),
    val launchingMixIds: Set<Long> = emptySet(),
)
