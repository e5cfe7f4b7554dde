/*
 * Holds one immutable snapshot of play history state. Its defaults give an empty, idle state with
 * the All category selected.
 */
package com.jalvirix.rumian.feature.history

/**
 * The actionLoading fields name the item a pending action targets. The currentPlaying fields name
 * what is playing. All of them default to null.
 */
data class PlayHistoryUiState(
    val items: List<PlayHistoryItemUi> = emptyList(),
    val selectedCategory: PlayHistoryCategory = PlayHistoryCategory.All,

    val isFirstLoading: Boolean = false,
    val isRefreshing: Boolean = false,

    val isActionLoading: Boolean = false,
    val actionLoadingHistoryId: Long? = null,
    val actionLoadingTargetType: Int? = null,
    val actionLoadingTargetId: Long? = null,
    val actionLoadingContentType: Int? = null,

    val hasListReady: Boolean = false,
    val emptyType: PlayHistoryEmptyType? = null,

    val currentPlayingTargetType: Int? = null,
    val currentPlayingTargetId: Long? = null,
    val currentPlayingContentType: Int? = null,
    val currentPlayingTempMixHistoryId: Long? = null,
    val isAnyPlaying: Boolean = false
)
