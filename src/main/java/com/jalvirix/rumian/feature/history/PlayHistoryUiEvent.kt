/*
 * Lists the actions a play history view can send: entering, picking a category, clicking an item,
 * and clearing history.
 */
package com.jalvirix.rumian.feature.history

sealed interface PlayHistoryUiEvent {
    data object OnEnter : PlayHistoryUiEvent
    data class OnSelectCategory(val category: PlayHistoryCategory) : PlayHistoryUiEvent
    data class OnClickItem(val item: PlayHistoryItemUi) : PlayHistoryUiEvent
    data object OnClearHistory : PlayHistoryUiEvent
}
