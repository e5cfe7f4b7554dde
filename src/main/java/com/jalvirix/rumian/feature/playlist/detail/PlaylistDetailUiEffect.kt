/*
 * Lists the one-off effects of the playlist detail screen: a toast, going back, login, content
 * detail, or the player.
 */
package com.jalvirix.rumian.feature.playlist.detail

sealed interface PlaylistDetailUiEffect {
    data class ShowToast(val message: String) : PlaylistDetailUiEffect

    data object NavigateBack : PlaylistDetailUiEffect

    data class NavigateToContentDetail(
        val contentType: Int,
        val contentId: Long,
    ) : PlaylistDetailUiEffect

    /**
     * playlistId and index default to null, so the player can be opened without playlist context.
     */
    data class NavigateToPlayer(
        val type: String,
        val id: Long,
        val playlistId: Long? = null,
        val index: Int? = null,
    ) : PlaylistDetailUiEffect

    data object NavigateToLogin : PlaylistDetailUiEffect
}
