/*
 * Writes each playing snapshot into the favorite screen's UI state, copying its target type,
 * target id, content type and isAnyPlaying flag while every other field of the state keeps its
 * value.
 */
package com.jalvirix.rumian.feature.favorite

import com.jalvirix.rumian.feature.favorite.FavoriteViewModel.PlayingSnapshot
import kotlinx.coroutines.flow.update

private class PlayingSnapshotCollector<T>(
    private val viewModel: FavoriteViewModel
) : kotlinx.coroutines.flow.FlowCollector<PlayingSnapshot> {
    override suspend fun emit(snapshot: PlayingSnapshot) {
            // update reapplies the copy if the state changed in between, so a concurrent write
            // elsewhere is not lost.
            viewModel._uiState.update { current ->
                current.copy(
                    currentPlayingTargetType = snapshot.targetType,
                    currentPlayingTargetId = snapshot.targetId,
                    currentPlayingContentType = snapshot.contentType,
                    isAnyPlaying = snapshot.isAnyPlaying
                )
            }
    }
}
