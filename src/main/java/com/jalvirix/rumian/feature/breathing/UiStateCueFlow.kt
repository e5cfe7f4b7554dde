/*
 * Cold cue view of the UI state flow; each collect subscribes upstream and forwards mapped cues
 * through UiStateCueCollector.
 */
package com.jalvirix.rumian.feature.breathing

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UiStateCueFlow(
    private val upstream: Flow<BreathingSessionUiState>,
) : Flow<BreathingPhaseCue> {
    override suspend fun collect(collector: FlowCollector<BreathingPhaseCue>) {
        upstream.collect(UiStateCueCollector(collector))
    }
}
