package com.jalvirix.rumian.feature.playlist.detail

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

/**
 * Snapshots of playback state tagged with the playlist id the view model holds when each state
 * arrives.
 */
private class PlaylistPlayingSnapshotFlow(
    private val upstream: Flow<PlaybackUiState>,
    private val viewModel: PlaylistDetailViewModel,
) : Flow<PlaylistDetailViewModel.PlaylistPlayingSnapshot> {

    override suspend fun collect(collector: FlowCollector<PlaylistDetailViewModel.PlaylistPlayingSnapshot>) {
        // currentPlaylistId is read per emission, so a playlist change alone emits nothing until
        // playback state changes.
        upstream.map { playbackState ->
            PlaylistDetailViewModel.PlaylistPlayingSnapshot(
                playlistId = viewModel.currentPlaylistId,
                mediaId = playbackState.mediaId,
                authorUid = playbackState.authorUid,
                isPlaying = playbackState.isPlaying,
            )
        }.collect(collector)
    }
}
