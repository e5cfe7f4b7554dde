/*
 * Adapts a cue collector to receive UI states by projecting completion, step index, step type and
 * finished rounds; every other state field is dropped before the cue reaches it.
 */
package com.jalvirix.rumian.feature.breathing

import kotlinx.coroutines.flow.FlowCollector

internal class UiStateCueCollector(
    private val collector: FlowCollector<BreathingPhaseCue>,
) : FlowCollector<BreathingSessionUiState> {
    override suspend fun emit(value: BreathingSessionUiState) {
        collector.emit(
            BreathingPhaseCue(
                completed = value.completed,
                stepIndex = value.phase.stepIndex,
                stepType = value.phase.step.type,
                round = value.finishedRounds,
            ),
        )
    }
}
