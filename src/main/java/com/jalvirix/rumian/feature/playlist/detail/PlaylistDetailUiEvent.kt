/*
 * A closed set of events, where data objects carry nothing and data classes carry a tapped item or
 * a playlist id.
 */
package com.jalvirix.rumian.feature.playlist.detail

/**
 * Being sealed, a `when` over these events can be exhaustive without an else branch.
 */
sealed interface PlaylistDetailUiEvent {
    data object OnEnter : PlaylistDetailUiEvent
    data class OnClickItem(val item: PlaylistDetailItemUi) : PlaylistDetailUiEvent
    data class OnClickMore(val item: PlaylistDetailItemUi) : PlaylistDetailUiEvent
    data object OnDismissMoreSheet : PlaylistDetailUiEvent
    data object OnToggleFavoriteFromSheet : PlaylistDetailUiEvent
    data object OnShowAddToPlaylistSheet : PlaylistDetailUiEvent
    data object OnDismissAddToPlaylistSheet : PlaylistDetailUiEvent
    /**
     * Holds only the target playlist id and no item.
     */
    data class OnAddToPlaylist(val playlistId: Long) : PlaylistDetailUiEvent
    data object OnRemoveSelectedFromPlaylist : PlaylistDetailUiEvent
    data object OnViewContentCollection : PlaylistDetailUiEvent
}
