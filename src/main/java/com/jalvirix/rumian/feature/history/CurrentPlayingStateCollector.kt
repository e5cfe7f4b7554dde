/*
 * Mirrors each playing snapshot into the history list's UI state, copying the target type, id,
 * content type and playing flag in one atomic update.
 */
package com.jalvirix.rumian.feature.history

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * 收集统一播放快照并同步到列表态。
 */
internal class CurrentPlayingStateCollector(
    private val viewModel: PlayHistoryViewModel,
) : FlowCollector<PlayHistoryViewModel.PlayingSnapshot> {

    override suspend fun emit(value: PlayHistoryViewModel.PlayingSnapshot) {
        viewModel._uiState.update { state ->
            state.copy(
                currentPlayingTargetType = value.targetType,
                currentPlayingTargetId = value.targetId,
                currentPlayingContentType = value.contentType,
                currentPlayingTempMixHistoryId = if (value.targetType == null && value.isAnyPlaying) {
                    // The temp-mix history id survives only while something plays with no target
                    // type; a typed target or stopped playback resets it to null.
                    state.currentPlayingTempMixHistoryId
                } else {
                    null
                },
                isAnyPlaying = value.isAnyPlaying,
            )
        }
    }
}
