/*
 * Immutable setup screen state that keeps at most one assistant selection per launch mode,
 * alongside loading, error and session-start flags.
 */
package com.jalvirix.rumian.feature.sleep.record

import com.jalvirix.rumian.feature.home.SleepAssistantSelectionUi
import com.jalvirix.rumian.feature.home.SleepLaunchMode

data class SleepRecordSetupUiState(
    val sleepAssistantSelectionByMode: Map<SleepLaunchMode, SleepAssistantSelectionUi> = emptyMap(),
    val isLoadingSleepAssistantSelection: Boolean = false,
    val sleepAssistantSelectionError: String? = null,
    val isStartingSleepSession: Boolean = false,
) {
    /**
     * Returns null when no selection is stored for that mode.
     */
    fun selectionOf(mode: SleepLaunchMode): SleepAssistantSelectionUi? =
        sleepAssistantSelectionByMode[mode]
}
