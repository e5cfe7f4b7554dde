/*
 * Runs one timed step of a sleep ritual. start reads the selected items from the repository,
 * publishes the step to uiState, records the start, and launches a ticker that recomputes elapsed
 * seconds from the monotonic clock every 250 ms until the step's duration is reached. skipOrNext
 * and skipCurrentStep stop the ticker and report the step's finish at most once per session key.
 * skipOrNext then picks the screen for the following step.
 */
package com.jalvirix.rumian.feature.sleep.ritual

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SleepRitualTimerViewModel @Inject constructor(
    private val repository: SleepRitualRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(SleepRitualTimerUiState())
    val uiState: StateFlow<SleepRitualTimerUiState> = _uiState.asStateFlow()

    private var tickerJob: Job? = null
    /**
     * Identifies the running step as "index:code"; finishReportedForKey holds the key whose finish
     * was already reported, so repeated skips record it once.
     */
    private var sessionKey: String? = null
    private var startedAtMs: Long = 0L
    private var finishReportedForKey: String? = null

    fun start(stepIndex: Int): Boolean {
        val selectedItems = repository.currentSelectedItems()
        val item = selectedItems.getOrNull(stepIndex)
        // For example, step 2 with code "tea" gives "2:tea", and a missing item gives "2:".
        val nextKey = "$stepIndex:${item?.code.orEmpty()}"
        // The same step is already running; ignore a repeated start.
        if (sessionKey == nextKey) return false

        sessionKey = nextKey
        // Cleared so the new session can report its own finish.
        finishReportedForKey = null
        tickerJob?.cancel()

        // An out-of-range index shows a completed state with no item, and records no start and
        // runs no ticker.
        if (item == null) {
            _uiState.value = SleepRitualTimerUiState(
                item = null,
                stepIndex = stepIndex,
                totalCount = selectedItems.size,
                completed = true
            )
            return false
        }

        // Durations are clamped to 1–60 minutes: 0 gives 60 s and 90 gives 3600 s.
        val durationSeconds = item.durationMinutes.coerceIn(1, 60) * 60
        startedAtMs = SystemClock.elapsedRealtime()
        _uiState.value = SleepRitualTimerUiState(
            item = item,
            stepIndex = stepIndex,
            totalCount = selectedItems.size,
            durationSeconds = durationSeconds,
            elapsedSeconds = 0,
            completed = false
        )
        viewModelScope.launch {
            repository.recordStepStarted(stepIndex = stepIndex)
        }
        startTicker()
        return true
    }

    fun skipOrNext(): SleepRitualNextAction {
        tickerJob?.cancel()
        // The step counts as completed only if the ticker already reached its end.
        reportCurrentStepFinishedIfNeeded(markCompleted = uiState.value.completed)
        return buildNextAction()
    }

    fun skipCurrentStep() {
        tickerJob?.cancel()
        reportCurrentStepFinishedIfNeeded(markCompleted = false)
    }

    private fun startTicker() {
        tickerJob = viewModelScope.launch {
            while (isActive) {
                val current = _uiState.value
                if (current.completed) break
                // Elapsed time comes from the clock rather than from counting ticks, so late
                // delays don't accumulate drift. elapsedRealtime also keeps counting while the
                // device sleeps.
                val elapsedMs = SystemClock.elapsedRealtime() - startedAtMs
                val nextElapsed = (elapsedMs / 1000L)
                    .toInt()
                    .coerceIn(0, current.durationSeconds)
                // Setting completed also stops any ticker that is later restarted on this state,
                // because of the check at the top of the loop.
                if (nextElapsed >= current.durationSeconds) {
                    _uiState.value = current.copy(
                        elapsedSeconds = current.durationSeconds,
                        completed = true
                    )
                    break
                } else {
                    _uiState.value = current.copy(elapsedSeconds = nextElapsed)
                }
                delay(250L)
            }
        }
    }

    private fun reportCurrentStepFinishedIfNeeded(markCompleted: Boolean) {
        val current = _uiState.value
        // Nothing is reported when no item or session exists.
        current.item ?: return
        val key = sessionKey ?: return
        if (finishReportedForKey == key) return
        finishReportedForKey = key
        // A skip after 95.7 s of a 300 s step reports 95.
        val elapsedSeconds = if (markCompleted) {
            current.durationSeconds
        } else {
            ((SystemClock.elapsedRealtime() - startedAtMs) / 1000L)
                .toInt()
                .coerceIn(0, current.durationSeconds)
        }
        viewModelScope.launch {
            repository.recordStepFinished(
                stepIndex = current.stepIndex,
                completed = markCompleted,
                elapsedSeconds = elapsedSeconds
            )
        }
    }

    private fun buildNextAction(): SleepRitualNextAction {
        val selectedItems = repository.currentSelectedItems()
        val currentStepIndex = _uiState.value.stepIndex
        val nextStepIndex = currentStepIndex + 1
        // Moving past the last selected item ends the ritual.
        val nextItem = selectedItems.getOrNull(nextStepIndex) ?: return SleepRitualNextAction.Finish
        return when (nextItem.type) {
            SleepRitualType.TIMER -> SleepRitualNextAction.OpenTimer(nextStepIndex)
            SleepRitualType.BREATHING -> SleepRitualNextAction.OpenBreathing(
                patternId = nextItem.breathingPatternCode.orEmpty().ifBlank { "478" },
                durationMinutes = nextItem.durationMinutes,
                stepIndex = nextStepIndex,
                nextStepIndex = (nextStepIndex + 1).takeIf { it < selectedItems.size } ?: -1
            )
        }
    }

    override fun onCleared() {
        tickerJob?.cancel()
        super.onCleared()
    }
}
