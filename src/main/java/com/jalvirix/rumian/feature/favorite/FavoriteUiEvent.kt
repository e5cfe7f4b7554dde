/*
 * Closed set of screen events: entering, choosing a category, and tapping a favorite item.
 */
package com.jalvirix.rumian.feature.favorite

sealed interface FavoriteUiEvent {
    data object OnEnter : FavoriteUiEvent

    data class OnSelectCategory(val category: FavoriteCategory) : FavoriteUiEvent

    data class OnClickItem(val item: FavoriteItemUi) : FavoriteUiEvent
}
