package com.jalvirix.rumian.feature.sleep

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.time.LocalTime
import kotlinx.coroutines.Job

// Small state accessors used by the sleep screen composables: reading and
// writing remembered values such as the UI state, enter phase, alarm time,
// hold progress, hold job and animated float values.

private fun readSleepUiState(state: State<SleepUiState>): SleepUiState = state.value

internal fun setEnterPhase(state: MutableState<SleepEnterPhase>, phase: SleepEnterPhase) {
    state.value = phase
}

private fun setAlarmTime(state: MutableState<LocalTime?>, time: LocalTime) {
    state.value = time
}

/**
 * Reading value during composition subscribes the caller, which then recomposes whenever this
 * value changes.
 */
private fun readGuideProgress(state: State<Float>): Float = state.value

/**
 * Writes floatValue, the unboxed accessor of MutableFloatState, so frequent progress updates avoid
 * allocating a boxed Float.
 */
internal fun setHoldProgress(state: MutableFloatState, f: Float) {
    state.floatValue = f
}

/**
 * Passing null clears the stored job. This only replaces the reference; it never cancels the job
 * held before.
 */
internal fun setHoldJob(state: MutableState<Job?>, job: Job?) {
    state.value = job
}

private fun readHoldScale(state: State<Float>): Float = state.value

private fun readHoldAlpha(state: State<Float>): Float = state.value

private fun readHoldOffset(state: State<Float>): Float = state.value

private fun readHoldGlow(state: State<Float>): Float = state.value

private fun readHoldPulse(state: State<Float>): Float = state.value

private fun readWaveHeight(state: State<Float>): Float = state.value

private fun readWaveOffset(state: State<Float>): Float = state.value

private fun readWaveAlpha(state: State<Float>): Float = state.value

private fun readWaveBarHeight(state: State<Float>): Float = state.value
