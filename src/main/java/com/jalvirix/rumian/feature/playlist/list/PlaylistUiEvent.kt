/*
 * Defines the user actions the playlist list screen can send: entering the screen, opening a
 * playlist, creating one through a dialog, and deleting by id.
 */
package com.jalvirix.rumian.feature.playlist.list

sealed interface PlaylistUiEvent {
    data object OnEnter : PlaylistUiEvent
    data class OnClickPlaylist(val item: PlaylistItemUi) : PlaylistUiEvent

    data object OnClickCreate : PlaylistUiEvent
    data object OnDismissCreateDialog : PlaylistUiEvent
    data class OnCreateNameChange(val value: String) : PlaylistUiEvent
    data object OnConfirmCreate : PlaylistUiEvent

    data class OnDeletePlaylist(val playlistId: Long) : PlaylistUiEvent
}
