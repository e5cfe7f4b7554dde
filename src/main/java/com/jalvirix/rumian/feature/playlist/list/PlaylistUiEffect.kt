/*
 * One-off actions the playlist view model asks the route to carry out, separate from screen state.
 */
package com.jalvirix.rumian.feature.playlist.list

sealed interface PlaylistUiEffect {
    data object NavigateToLogin : PlaylistUiEffect
    data class NavigateToDetail(
        val playlistId: Long
    ) : PlaylistUiEffect

    data class ShowToast(
        val message: String
    ) : PlaylistUiEffect
}
