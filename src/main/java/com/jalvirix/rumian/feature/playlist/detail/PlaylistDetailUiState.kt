/*
 * Bundles everything the playlist detail screen shows into one read-only value: header and cover
 * fields, the item list, load and error flags, which item has an action pending or is playing, and
 * the state of the more-options and add-to-playlist sheets.
 */
package com.jalvirix.rumian.feature.playlist.detail

/**
 * With every default applied, the value is an empty, idle screen with no sheet open; each nullable
 * field uses null for none.
 */
data class PlaylistDetailUiState(
    val playlistId: Long = 0L,
    val playlistName: String = "",
    val playlistCoverUrl: String = "",
    val playlistCoverResourceType: String? = null,
    val playlistCoverResourceId: Long? = null,
    val playlistCoverVersion: Int? = null,
    val itemCount: Int = 0,
    val items: List<PlaylistDetailItemUi> = emptyList(),
    val isFirstLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
    val isActionLoading: Boolean = false,
    val actionLoadingItemType: Int? = null,
    val actionLoadingItemId: Long? = null,
    val actionLoadingContentType: Int? = null,
    val currentPlayingItemType: Int? = null,
    val currentPlayingItemId: Long? = null,
    val currentPlayingContentType: Int? = null,
    val isAnyPlaying: Boolean = false,
    val selectedSheetItem: PlaylistDetailItemUi? = null,
    val moreSheetVisible: Boolean = false,
    val selectedItemFavorited: Boolean = false,
    val favoriteSubmitting: Boolean = false,
    val addToPlaylistSheetVisible: Boolean = false,
    val playlistChoices: List<PlaylistDetailPlaylistChoiceUi> = emptyList(),
    val playlistSheetLoading: Boolean = false,
    val playlistSheetRefreshing: Boolean = false,
    val addingPlaylistId: Long? = null
)
