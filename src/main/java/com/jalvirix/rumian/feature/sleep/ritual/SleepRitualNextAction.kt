/*
 * Sealed set of the three outcomes that can follow a ritual step: open a timer, open a breathing
 * session, or finish.
 */
package com.jalvirix.rumian.feature.sleep.ritual

sealed interface SleepRitualNextAction {
    data class OpenTimer(
        val stepIndex: Int,
    ) : SleepRitualNextAction

    /**
     * Holds both the current step index and the next one, along with the pattern and its length in
     * minutes.
     */
    data class OpenBreathing(
        val patternId: String,
        val durationMinutes: Int,
        val stepIndex: Int,
        val nextStepIndex: Int,
    ) : SleepRitualNextAction

    data object Finish : SleepRitualNextAction
}
