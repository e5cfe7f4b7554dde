/*
 * Maps cached playlist rows to UI choices and publishes them, replacing the previous list.
 */
package com.jalvirix.rumian.feature.player

import com.jalvirix.rumian.core.database.entity.PlaylistCacheEntity

internal fun PlayerViewModel.applyPlaylistChoices(list: List<PlaylistCacheEntity>) {
    _playlistChoices.value = list.map { it.toPlaylistChoiceUi() }
}
