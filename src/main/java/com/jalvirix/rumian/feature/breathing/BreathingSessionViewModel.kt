/*
 * Runs a timed breathing session and publishes its progress through a state flow. start builds a
 * key from the pattern id and duration, returns early on a repeat key, resets the report flags,
 * and shows a built-in pattern at once while a coroutine stops other audio and loads the
 * repository's pattern. A ticker measures elapsed time against the monotonic clock and calls
 * complete when the aligned length is reached; finishEarly ends the session as a quit instead.
 * Each ending reports to the repository once, and to the ritual repository once when a ritual step
 * index of zero or more was given.
 */
package com.jalvirix.rumian.feature.breathing

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.sleepmonitor.audio.SleepAudioPlaybackManager
import com.jalvirix.rumian.data.repository.breathing.BreathingPatternRepository
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@HiltViewModel
class BreathingSessionViewModel @Inject constructor(
    private val repository: BreathingPatternRepository,
    private val playbackManager: AudioPlaybackManager,
    private val sleepAudioPlaybackManager: SleepAudioPlaybackManager,
    private val sleepRitualRepository: SleepRitualRepository,
    private val guideSettingsStore: BreathingGuideSettingsStore
) : ViewModel() {

    private val _uiState = MutableStateFlow(BreathingSessionUiState())
    val uiState: StateFlow<BreathingSessionUiState> = _uiState.asStateFlow()

    /**
     * Cancelled before a new ticker starts and when a session ends, so only one loop writes
     * elapsedSeconds.
     */
    private var tickerJob: Job? = null
    /**
     * Stays zero until the first start, and currentActiveMs returns 0 while it is zero.
     */
    private var activeStartedAtMs: Long = 0L
    /**
     * These three flags are cleared in start and keep each ending from being reported twice in one
     * session.
     */
    private var completeReported = false
    private var quitReported = false
    private var ritualFinishReported = false
    /**
     * -1 means the session is not a ritual step, and no ritual calls are made.
     */
    private var activeRitualStepIndex = -1
    /**
     * Holds "<id>:<minutes>", for example "478:5", so a second start with the same pattern and
     * minutes changes nothing.
     */
    private var sessionKey: String? = null

    fun refreshPracticeSettings() {
        // Changes only the guide fields, leaving the timing and the pattern as they are.
        val settings = guideSettingsStore.read()
        _uiState.update {
            it.copy(
                guideStyle = settings.style,
                hapticEnabled = settings.hapticEnabled,
                voicePromptEnabled = settings.voicePromptEnabled,
                keepScreenOn = settings.keepScreenOn
            )
        }
    }

    suspend fun getBackgroundAudioUrl(patternCode: String, style: BreathingGuideStyle): String? {
        return repository.getBackgroundAudioUrl(patternCode, style)
    }

    suspend fun stopOtherAudioForBreathing() {
        // Each stop has its own runCatching, so a failure in the first does not skip the second.
        runCatching { playbackManager.stopAll() }
        runCatching { sleepAudioPlaybackManager.stop() }
    }

    fun start(patternId: String, durationMinutes: Int, ritualStepIndex: Int = -1) {
        // For example, 0 becomes 1 and 90 becomes 60.
        val safeDurationMinutes = durationMinutes.coerceIn(1, 60)
        // A blank id is keyed as "478", so it matches a start that names "478" with the same
        // minutes.
        val nextKey = "${patternId.trim().ifBlank { "478" }}:$safeDurationMinutes"
        if (sessionKey == nextKey) return
        sessionKey = nextKey

        tickerJob?.cancel()
        val fallbackPattern = BreathingPatterns.fromId(patternId)
        val durationSeconds = safeDurationMinutes * 60
        // Round the session length down to a whole number of breathing cycles.
        val timedCycles = if (fallbackPattern.cycleSeconds > 0) {
            (durationSeconds / fallbackPattern.cycleSeconds).coerceAtLeast(1)
        } else {
            safeDurationMinutes.coerceAtLeast(1)
        }
        // Example: 5 minutes is 300 s; with a 19 s cycle that gives 15 cycles and a length of 285
        // s.
        val alignedDurationSeconds = if (fallbackPattern.cycleSeconds > 0) {
            timedCycles * fallbackPattern.cycleSeconds
        } else {
            durationSeconds
        }
        val guideSettings = guideSettingsStore.read()

        // elapsedRealtime keeps counting through device sleep and ignores changes to the wall
        // clock.
        activeStartedAtMs = SystemClock.elapsedRealtime()
        activeRitualStepIndex = ritualStepIndex
        ritualFinishReported = false
        completeReported = false
        quitReported = false
        // The whole state is replaced, clearing completed and elapsed from the last session;
        // loading stays true until the pattern load finishes.
        _uiState.value = BreathingSessionUiState(
            pattern = fallbackPattern,
            durationSeconds = alignedDurationSeconds,
            elapsedSeconds = 0,
            completed = false,
            loading = true,
            guideStyle = guideSettings.style,
            hapticEnabled = guideSettings.hapticEnabled,
            voicePromptEnabled = guideSettings.voicePromptEnabled,
            keepScreenOn = guideSettings.keepScreenOn
        )
        startTicker()

        if (ritualStepIndex >= 0) {
            viewModelScope.launch {
                // The coroutine reads the field when it runs, not the argument passed to start.
                sleepRitualRepository.recordStepStarted(activeRitualStepIndex)
            }
        }

        viewModelScope.launch {
            stopOtherAudioForBreathing()
            // A thrown error and a null result both fall back to the built-in pattern.
            val pattern = runCatching {
                repository.getPattern(patternId)
            }.getOrNull() ?: fallbackPattern
            // A slower load from an earlier start must not overwrite the pattern of a newer
            // session. The length is aligned again to the loaded pattern's cycle, since a synced
            // pattern missing from the built-in list was aligned to the fallback's cycle.
            if (sessionKey == nextKey) {
                val cycles = (durationSeconds / pattern.cycleSeconds).coerceAtLeast(1)
                // The ticker reads durationSeconds on each pass, so the new length applies from
                // its next tick. Example: 300 s with a 16 s cycle gives 18 cycles, or 288 s.
                _uiState.update { it.copy(pattern = pattern, loading = false, durationSeconds = cycles * pattern.cycleSeconds) }
            }
        }
    }

    fun loadPattern(patternId: String) {
        // Integer division rounds down, so 285 s gives 4 minutes. No ritual index is passed, so
        // the new session is not a ritual step.
        val currentDurationMinutes = (_uiState.value.durationSeconds / 60).coerceIn(1, 60)
        start(patternId = patternId, durationMinutes = currentDurationMinutes)
    }

    fun finishEarly() {
        val state = _uiState.value
        // completeReported is not checked here, only completed in the state.
        if (state.completed || quitReported) return
        quitReported = true
        tickerJob?.cancel()

        // Capped at the session length and then truncated to whole seconds, so 42.7 s active is
        // reported as 42.
        val completedActiveMs = currentActiveMs().coerceAtMost(state.durationSeconds * 1_000L)
        val quitAtSeconds = (completedActiveMs / 1_000L)
            .toInt()
            .coerceIn(0, state.durationSeconds)
        _uiState.update {
            it.copy(
                completed = false,
                elapsedSeconds = quitAtSeconds
            )
        }
        reportComplete(
            patternCode = state.pattern.code,
            durationSeconds = state.durationSeconds,
            completed = false,
            quitAtSeconds = quitAtSeconds
        )
        reportRitualStepFinishedIfNeeded(completed = false, elapsedSeconds = quitAtSeconds)
    }

    fun reportComplete(
        patternCode: String,
        durationSeconds: Int,
        completed: Boolean,
        quitAtSeconds: Int? = null
    ) {
        // The call is made in viewModelScope without waiting for it, and this method does not
        // catch its failures.
        viewModelScope.launch {
            repository.reportComplete(
                patternCode = patternCode,
                durationSeconds = durationSeconds,
                completed = completed,
                quitAtSeconds = quitAtSeconds
            )
        }
    }

    private fun startTicker() {
        tickerJob?.cancel()
        tickerJob = viewModelScope.launch {
            while (isActive) {
                val state = _uiState.value
                if (state.completed) return@launch
                // Example: 4,300 ms active gives a nextValue of 4.
                val activeMs = currentActiveMs().coerceAtMost(state.durationSeconds * 1_000L)
                val nextValue = (activeMs / 1_000L).toInt().coerceIn(0, state.durationSeconds)
                // Reaching the full length hands off to complete, which sets elapsedSeconds to the
                // length itself.
                if (nextValue >= state.durationSeconds) {
                    complete()
                    return@launch
                }
                _uiState.update {
                    // Returning the same object leaves the state unchanged when the second has not
                    // moved.
                    if (it.elapsedSeconds == nextValue) it else it.copy(elapsedSeconds = nextValue)
                }
                // Waits until the next whole second: at 4,300 ms it waits 700 ms. At 4,950 ms the
                // 50 ms wait is raised to 120 ms, so the loop never runs more often than every 120
                // ms.
                val millisToNextSecond = (1_000L - (activeMs % 1_000L)).coerceIn(120L, 1_000L)
                delay(millisToNextSecond)
            }
        }
    }

    private fun complete() {
        val state = _uiState.value
        // complete is also reached when finishEarly has not set completed, but the ticker is
        // cancelled there first.
        if (state.completed) return
        tickerJob?.cancel()
        _uiState.update {
            it.copy(
                elapsedSeconds = it.durationSeconds,
                completed = true
            )
        }
        if (!completeReported) {
            completeReported = true
            reportComplete(
                patternCode = state.pattern.code,
                durationSeconds = state.durationSeconds,
                completed = true
            )
            // The reported elapsed time is the full length, taken from the state read before the
            // update.
            reportRitualStepFinishedIfNeeded(completed = true, elapsedSeconds = state.durationSeconds)
        }
    }

    private fun reportRitualStepFinishedIfNeeded(completed: Boolean, elapsedSeconds: Int) {
        // The index is copied before launching, so a later start cannot change which step this
        // call records.
        val ritualStepIndex = activeRitualStepIndex
        if (ritualStepIndex >= 0 && !ritualFinishReported) {
            ritualFinishReported = true
            viewModelScope.launch {
                sleepRitualRepository.recordStepFinished(
                    stepIndex = ritualStepIndex,
                    completed = completed,
                    elapsedSeconds = elapsedSeconds
                )
            }
        }
    }

    private fun currentActiveMs(): Long {
        val nowMs = SystemClock.elapsedRealtime()
        // The result is held at zero or more so a clock reading earlier than the start cannot make
        // it negative.
        return if (activeStartedAtMs > 0L) {
            (nowMs - activeStartedAtMs).coerceAtLeast(0L)
        } else {
            0L
        }
    }
}
