/*
 * Turns each phase cue into voice and haptic output, and on completion silences all players and
 * invokes the ritual callback once after a short delay. It shares practiceStarted and
 * completionDispatched with the route, so completion here and a back press there cannot both fire
 * the callback.
 */
package com.jalvirix.rumian.feature.breathing

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

@Suppress("LongParameterList")
internal class PhaseCueCollector(
    private val latestOnCompleted: State<(() -> Unit)?>,
    private val viewModel: BreathingSessionViewModel,
    private val breathingAudioPlayer: BreathingAudioPlayer,
    private val breathingHapticPlayer: BreathingHapticPlayer,
    private val backgroundAudioPlayer: BreathingBackgroundAudioPlayer,
    private val practiceStarted: MutableState<Boolean>,
    private val completionDispatched: MutableState<Boolean>,
) : FlowCollector<BreathingPhaseCue> {
    override suspend fun emit(value: BreathingPhaseCue) {
        if (!value.completed) {
            // Settings are read from the live state for each cue, so toggles apply from the next
            // phase.
            val state = viewModel.uiState.value
            if (state.voicePromptEnabled) {
                breathingAudioPlayer.playStep(value.stepType)
            }
            if (state.hapticEnabled) {
                breathingHapticPlayer.playStep(value.stepType)
            }
        } else {
            stopSessionFeedback(
                backgroundAudioPlayer = backgroundAudioPlayer,
                breathingAudioPlayer = breathingAudioPlayer,
                breathingHapticPlayer = breathingHapticPlayer,
            )
            val completionCallback = latestOnCompleted.value
            // The flag is set before the delay, so a back press during the pause finds it already
            // dispatched and does nothing.
            if (practiceStarted.value && !completionDispatched.value && completionCallback != null) {
                completionDispatched.value = true
                delay(RITUAL_COMPLETION_NAV_DELAY_MS)
                completionCallback()
            }
        }
    }
}
