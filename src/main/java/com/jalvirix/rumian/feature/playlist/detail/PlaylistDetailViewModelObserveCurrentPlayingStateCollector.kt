/*
 * Copies the current-playing fields of each snapshot (item type, item id, content type and
 * isAnyPlaying) into the view model's UI state, leaving all other fields as they are.
 */
package com.jalvirix.rumian.feature.playlist.detail

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class PlaylistDetailViewModelObserveCurrentPlayingStateCollector(
    private val viewModel: PlaylistDetailViewModel
) : FlowCollector<PlaylistDetailViewModel.PlaylistPlayingSnapshot> {
    override suspend fun emit(snapshot: PlaylistDetailViewModel.PlaylistPlayingSnapshot) {
        // update reapplies the copy if the state changed concurrently, so other writers' fields
        // are kept.
        viewModel._uiState.update {
            it.copy(
                currentPlayingItemType = snapshot.itemType,
                currentPlayingItemId = snapshot.itemId,
                currentPlayingContentType = snapshot.contentType,
                isAnyPlaying = snapshot.isAnyPlaying
            )
        }
    }
}
