package com.jalvirix.rumian.feature.favorite

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold flow: every collect starts a new upstream collection, with each state mapped by
 * PlayingStateMapCollector.
 */
private class PlayingSnapshotFlow(
    private val upstream: Flow<PlaybackUiState>,
    private val model: FavoriteViewModel
) : Flow<FavoriteViewModel.PlayingSnapshot> {
    override suspend fun collect(collector: FlowCollector<FavoriteViewModel.PlayingSnapshot>) {
        upstream.collect(PlayingStateMapCollector<Unit>(collector, model))
    }
}
