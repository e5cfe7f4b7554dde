/*
 * Converts each playback state into a playlist-screen snapshot as it arrives, so downstream code
 * sees playback in the terms of the view model.
 */
package com.jalvirix.rumian.feature.playlist.detail

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

/**
 * Snapshots of playback state mapped through the view model as each state arrives.
 */
private class PlaylistPlayingSnapshotFlow(
    private val upstream: Flow<PlaybackUiState>,
    private val viewModel: PlaylistDetailViewModel,
) : Flow<PlaylistDetailViewModel.PlaylistPlayingSnapshot> {

    override suspend fun collect(collector: FlowCollector<PlaylistDetailViewModel.PlaylistPlayingSnapshot>) {
        // The conversion is called inside with(viewModel) so it resolves in the view model's
        // scope. It runs once for each upstream state, only while a collector is active.
        upstream.map { playbackState ->
            with(viewModel) { playbackState.toPlaylistPlayingSnapshot() }
        }.collect(collector)
    }
}
