/*
 * Holds the playlist screen's state: items, two loading flags, optional error text, and the create
 * dialog's visibility and name input.
 */
package com.jalvirix.rumian.feature.playlist.list

data class PlaylistUiState(
    val items: List<PlaylistItemUi> = emptyList(),
    val isFirstLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,

    val showCreateDialog: Boolean = false,
    val createNameInput: String = "",
)
