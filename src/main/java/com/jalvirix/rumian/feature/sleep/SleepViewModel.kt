package com.jalvirix.rumian.feature.sleep

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalvirix.rumian.capability.alarm.TimerUiState
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.session.SleepSessionManager
import com.jalvirix.rumian.capability.playback.session.StopSleepReportResult
import com.jalvirix.rumian.capability.sleepmonitor.runtime.SleepRealtimeMonitorCenter
import com.jalvirix.rumian.capability.sleepmonitor.settings.SleepMonitorFeatureSettings
import com.jalvirix.rumian.capability.sleepmonitor.settings.SleepMonitorFeatureSettingsRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.runningFold
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SleepViewModel @Inject constructor(
    private val playbackManager: AudioPlaybackManager,
    private val sleepSessionManager: SleepSessionManager,
    private val sleepRealtimeMonitorCenter: SleepRealtimeMonitorCenter,
    private val settingsRepository: SleepMonitorFeatureSettingsRepository
) : ViewModel() {
    /**
     * With no replay, a report id emitted while nothing is collecting is dropped rather than
     * delivered later.
     */
    private val _openReport = MutableSharedFlow<Long>()
    val openReport: SharedFlow<Long> = _openReport.asSharedFlow()

    /**
     * The prompt stays set until dismissReportTooShortPrompt clears it, so a new collector still
     * sees it.
     */
    private val _reportTooShortPrompt = MutableStateFlow<SleepReportTooShortPromptUi?>(null)

    val reportTooShortPrompt: StateFlow<SleepReportTooShortPromptUi?> = _reportTooShortPrompt.asStateFlow()

    val monitorSettings: StateFlow<SleepMonitorFeatureSettings> = settingsRepository.settings
    val timerState: StateFlow<TimerUiState> = playbackManager.timerState

    /**
     * Playback changes that leave the snapshot equal do not rebuild uiState.
     */
    private val sleepPlaybackUi = playbackManager.state
        .map(::toSleepPlaybackUiSnapshot)
        .distinctUntilChanged()

    /**
     * Readings are clamped to 0..140 and repeats dropped, then sampled every 650 ms so the display
     * changes at most about once per window. Each sample is folded with the previously shown value
     * through smoothDisplayNoiseDb, starting from 0, and repeated results are dropped again.
     */
    private val stableNoiseDb = sleepRealtimeMonitorCenter.noiseDb
        .map { it.coerceIn(0, 140) }
        .distinctUntilChanged()
        .sample(650)
        .runningFold(0, ::smoothDisplayNoiseDb)
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), 0)

    private val stableNoiseMeasurement = combine(
        stableNoiseDb,
        sleepRealtimeMonitorCenter.noiseMeasurementCalibrated
    ) { db, calibrated ->
        RealtimeNoiseMeasurementUi(db = db, calibrated = calibrated)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), RealtimeNoiseMeasurementUi())

    private val realtimeMonitorUi = combine(
        stableNoiseMeasurement,
        sleepRealtimeMonitorCenter.motionCaptureActive,
        sleepRealtimeMonitorCenter.motionWakeUpSensor,
        sleepRealtimeMonitorCenter.motionLevel
    ) { noiseMeasurement, motionCaptureActive, motionWakeUpSensor, motionLevel ->
        RealtimeMonitorUi(
            noise = noiseMeasurement,
            motionCaptureActive = motionCaptureActive,
            motionWakeUpSensor = motionWakeUpSensor,
            motionLevel = motionLevel.coerceIn(0, 100)
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), RealtimeMonitorUi())

    /**
     * Upstream stays active for 5 s after the last subscriber leaves. Until the first combined
     * value, collectors see the default SleepUiState().
     */
    val uiState: StateFlow<SleepUiState> = combine(
        sleepSessionManager.currentRequest,
        sleepSessionManager.sessionStartTimeMillis,
        sleepPlaybackUi,
        realtimeMonitorUi,
        monitorSettings
    ) { request, sessionStartedAtMillis, playback, realtime, settings ->
        buildSleepUiState(
            request = request,
            sessionStartedAtMillis = sessionStartedAtMillis,
            playback = playback,
            noiseDb = realtime.noise.db,
            noiseMeasurementCalibrated = realtime.noise.calibrated,
            motionCaptureActive = realtime.motionCaptureActive,
            motionWakeUpSensor = realtime.motionWakeUpSensor,
            motionLevel = realtime.motionLevel,
            settings = settings
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SleepUiState())

    fun finishSleep() {
        viewModelScope.launch {
            when (val result = sleepSessionManager.stopAndBuildReportWithResult()) {
                is StopSleepReportResult.ReportGenerated -> _openReport.emit(result.reportId)
                is StopSleepReportResult.ReportSkippedDurationTooShort -> {
                    _reportTooShortPrompt.value = SleepReportTooShortPromptUi(
                        recordDurationMinutes = result.recordDurationMinutes,
                        minRequiredMinutes = result.minRequiredMinutes
                    )
                }
                StopSleepReportResult.NoActiveSession -> Unit
            }
        }
    }

    fun dismissReportTooShortPrompt() {
        _reportTooShortPrompt.value = null
    }

    fun togglePlayPause() {
        viewModelScope.launch {
            val state = playbackManager.state.value
            val whiteNoiseTracks = primaryWhiteNoiseTracks(state)
            // With no white-noise tracks, the button acts on content playback instead, and does
            // nothing when no content type is set.
            if (whiteNoiseTracks.isEmpty()) {
                if (state.contentType != null) {
                    if (state.isContentPlaying) playbackManager.pauseContent() else playbackManager.resumeContent()
                }
                return@launch
            }

            // If any track is playing, only the playing ones are toggled so all end paused;
            // otherwise only paused ones are toggled so all resume. With A playing and B paused,
            // only A flips and both end paused.
            val shouldPause = whiteNoiseTracks.any { it.isPlaying }
            whiteNoiseTracks
                .filter { it.isPlaying == shouldPause }
                .forEach { playbackManager.toggleWhiteNoise(it.soundId) }
        }
    }

    fun setTimer(minutes: Int) {
        playbackManager.setTimer(minutes)
    }

    fun cancelTimer() {
        playbackManager.cancelTimer()
    }

    fun updateWakeAlarm(hour24: Int?, minute: Int?, napMinutes: Int?) {
        viewModelScope.launch {
            // Setting an alarm time also turns the alarm setting on before the session is updated.
            settingsRepository.setWakeAlarmEnabled(true)
            sleepSessionManager.updateWakeAlarm(hour24, minute, napMinutes)
        }
    }

    fun setLightWakeEnabled(enabled: Boolean) {
        settingsRepository.setLightWakeEnabled(enabled)
    }

    fun setRecordSoundEnabled(enabled: Boolean) {
        settingsRepository.setRecordSoundEnabled(enabled)
        // The session manager re-reads the settings so the change reaches the running session.
        sleepSessionManager.refreshMonitorFeatureSettings()
    }

    fun setWakeAlarmEnabled(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setWakeAlarmEnabled(enabled)
            sleepSessionManager.setWakeAlarmEnabled(enabled)
        }
    }

    fun setRealtimeDecibelEnabled(enabled: Boolean) {
        settingsRepository.setRealtimeDecibelEnabled(enabled)
        sleepSessionManager.refreshMonitorFeatureSettings()
    }

    fun setRingVibrationEnabled(enabled: Boolean) {
        settingsRepository.setRingVibrationEnabled(enabled)
    }

    fun setRingtoneCode(code: String) {
        settingsRepository.setRingtoneCode(code)
    }

    fun setSnoozeMinutes(minutes: Int) {
        settingsRepository.setSnoozeMinutes(minutes)
    }
}
