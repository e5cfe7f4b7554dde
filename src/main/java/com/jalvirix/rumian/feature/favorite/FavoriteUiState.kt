/*
 * Immutable snapshot of the favorites screen: items, selected category, loading flags and empty
 * type; the defaults describe an empty list showing all categories, with nothing loading.
 */
package com.jalvirix.rumian.feature.favorite

/**
 * Action-loading and current-playing targets are each described by a type, id and content type
 * triple, all null by default.
 */
data class FavoriteUiState(
    val items: List<FavoriteItemUi> = emptyList(),
    val selectedCategory: FavoriteCategory = FavoriteCategory.All,
    val isFirstLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isActionLoading: Boolean = false,
    val actionLoadingTargetType: Int? = null,
    val actionLoadingTargetId: Long? = null,
    val actionLoadingContentType: Int? = null,
    val hasListReady: Boolean = false,
    val emptyType: FavoriteEmptyType? = null,
    val currentPlayingTargetType: Int? = null,
    val currentPlayingTargetId: Long? = null,
    val currentPlayingContentType: Int? = null,
    val isAnyPlaying: Boolean = false
)
