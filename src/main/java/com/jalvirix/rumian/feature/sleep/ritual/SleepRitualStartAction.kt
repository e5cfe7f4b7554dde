/*
 * Tells the caller what to open when a ritual step starts: nothing, a step timer, or a breathing
 * screen.
 */
package com.jalvirix.rumian.feature.sleep.ritual

sealed interface SleepRitualStartAction {
    data object None : SleepRitualStartAction

    data class OpenTimer(
        val stepIndex: Int,
    ) : SleepRitualStartAction

    data class OpenBreathing(
        val patternId: String,
        val durationMinutes: Int,
        val stepIndex: Int,
        val nextStepIndex: Int,
    ) : SleepRitualStartAction
}
