/*
 * Ties temp-mix restoration to the history list's playing marker.
 */
package com.jalvirix.rumian.feature.history

import kotlinx.coroutines.flow.update

/** 恢复临时混音，并在界面状态中记下对应的历史记录 id。 */
internal suspend fun PlayHistoryViewModel.restoreTempMixAndSelect(item: PlayHistoryItemUi) {
    restoreTempMix(item)
    // Skipped if restoreTempMix throws; copy keeps other state fields.
    _uiState.update {
        it.copy(
            currentPlayingTempMixHistoryId = item.historyId,
        )
    }
}
