/*
 * Drives the sleep screen by merging the launch request, the session start time, a trimmed
 * playback snapshot, the live noise and motion readings and the monitor settings into one
 * SleepUiState. The noise reading is clamped, resampled on a fixed tick and eased toward its
 * target before it joins that merge. User actions go straight to the playback manager, the session
 * manager or the settings repository. Finishing a session has three outcomes: it opens a report
 * through a one-shot flow, it raises a "too short" prompt that stays until dismissed, or it does
 * nothing.
 */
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.runningFold
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import com.jalvirix.rumian.capability.alarm.NapDurationPolicy
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.capability.playback.model.WhiteNoiseTrack
import com.jalvirix.rumian.feature.home.SleepAssistantContentKind
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import kotlin.math.abs

/**
 * All display state is derived from injected flows, so the view model itself holds only the report
 * event flow and the too-short prompt.
 */
class SleepViewModel @Inject constructor(
    private val playbackManager: AudioPlaybackManager,
    private val sleepSessionManager: SleepSessionManager,
    private val sleepRealtimeMonitorCenter: SleepRealtimeMonitorCenter,
    private val settingsRepository: SleepMonitorFeatureSettingsRepository
) : ViewModel() {
    /**
     * Has no replay and no buffer, so a report id emitted while nothing collects is dropped rather
     * than delivered later.
     */
    private val _openReport = MutableSharedFlow<Long>()
    val openReport: SharedFlow<Long> = _openReport.asSharedFlow()

    /**
     * Unlike the report event, the prompt is kept as state, so it survives recollection until
     * dismissReportTooShortPrompt clears it.
     */
    private val _reportTooShortPrompt = MutableStateFlow<SleepReportTooShortPromptUi?>(null)

    val reportTooShortPrompt: StateFlow<SleepReportTooShortPromptUi?> = _reportTooShortPrompt.asStateFlow()

    val monitorSettings: StateFlow<SleepMonitorFeatureSettings> = settingsRepository.settings
    val timerState: StateFlow<TimerUiState> = playbackManager.timerState

    /**
     * Only fields copied into the snapshot can trigger a rebuild. Playback changes that leave the
     * snapshot equal are filtered out here.
     */
    private val sleepPlaybackUi = playbackManager.state
        .map(PlaybackUiState::toSleepPlaybackUiSnapshot)
        .distinctUntilChanged()

    /**
     * Readings are clamped to 0..140 and repeats dropped. The latest reading is re-emitted on a
     * steady tick and sampled every 650 ms, so the display keeps easing toward a constant level
     * and changes at most about once per window. Each sample is folded with the previously shown value
     * through smoothDisplayNoiseDb, starting from 0, and repeated results are dropped again.
     */
    private val stableNoiseDb = combine(
        sleepRealtimeMonitorCenter.noiseDb
            .map { it.coerceIn(0, 140) }
            .distinctUntilChanged(),
        noiseDisplayTicks()
    ) { db, _ -> db }
        .sample(650)
        .runningFold(0, ::smoothDisplayNoiseDb)
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), 0)

    /**
     * Pairs the smoothed decibel value with the calibration flag. A flag change alone re-emits
     * without touching the smoothing.
     */
    private val stableNoiseMeasurement = combine(
        stableNoiseDb,
        sleepRealtimeMonitorCenter.noiseMeasurementCalibrated
    ) { db, calibrated ->
        RealtimeNoiseMeasurementUi(db = db, calibrated = calibrated)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), RealtimeNoiseMeasurementUi())

    /**
     * Motion level is clamped to 0..100 here, and buildSleepUiState clamps it again.
     */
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
     * Upstream collection stays alive for 5 s after the last subscriber leaves, so a short gap
     * such as a configuration change does not restart the noise smoothing from 0.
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
            sessionStartTimeMillis = sessionStartedAtMillis,
            playback = playback,
            noiseDb = realtime.noise.db,
            noiseCalibrated = realtime.noise.calibrated,
            motionCaptureActive = realtime.motionCaptureActive,
            motionWakeUpSensor = realtime.motionWakeUpSensor,
            motionLevel = realtime.motionLevel,
            settings = settings
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SleepUiState())

    /**
     * Stopping the session and building the report happen together in one suspend call, and its
     * result picks the UI reaction.
     */
    fun finishSleep() {
        viewModelScope.launch {
            when (val result = sleepSessionManager.stopAndBuildReportWithResult()) {
                is StopSleepReportResult.ReportGenerated -> _openReport.emit(result.reportId)
                is StopSleepReportResult.ReportSkippedDurationTooShort -> {
                    // Holds both minute values so the prompt can show how far the recording fell
                    // short.
                    _reportTooShortPrompt.value = SleepReportTooShortPromptUi(
                        recordDurationMinutes = result.recordDurationMinutes,
                        minRequiredMinutes = result.minRequiredMinutes
                    )
                }
                // Finishing with no active session is a silent no-op.
                StopSleepReportResult.NoActiveSession -> Unit
            }
        }
    }

    fun dismissReportTooShortPrompt() {
        _reportTooShortPrompt.value = null
    }

    /**
     * When any primary white-noise track is playing, only the playing ones are toggled, so all end
     * paused. Otherwise every track is toggled, so all resume. Example: A playing and B paused
     * leads to pausing A only, and the next press toggles both back on.
     */
    fun togglePlayPause() {
        viewModelScope.launch {
            // Reads the current value once instead of collecting, so the decision uses the state
            // at the moment of the tap.
            val state = playbackManager.state.value
            val whiteNoiseTracks = state.primaryWhiteNoiseTracks()
            // Without foreground white noise, play/pause applies to the content player, and only
            // when some content type is loaded.
            if (whiteNoiseTracks.isEmpty()) {
                if (state.contentType != null) {
                    if (state.isContentPlaying) playbackManager.pauseContent() else playbackManager.resumeContent()
                }
                return@launch
            }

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

    /**
     * Setting a wake time also switches the wake-alarm setting on, and the repository write runs
     * before the session manager is updated.
     */
    fun updateWakeAlarm(hour24: Int?, minute: Int?, napMinutes: Int?) {
        viewModelScope.launch {
            settingsRepository.setWakeAlarmEnabled(true)
            sleepSessionManager.updateWakeAlarm(hour24, minute, napMinutes)
        }
    }

    fun setLightWakeEnabled(enabled: Boolean) {
        settingsRepository.setLightWakeEnabled(enabled)
    }

    /**
     * The flag is saved first, and then the session manager is asked to refresh its monitor
     * settings.
     */
    fun setRecordSoundEnabled(enabled: Boolean) {
        settingsRepository.setRecordSoundEnabled(enabled)
        sleepSessionManager.refreshMonitorFeatureSettings()
    }

    /**
     * Both the stored setting and the running session are updated. The light-wake, vibration,
     * ringtone and snooze setters write only to the repository.
     */
    fun setWakeAlarmEnabled(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setWakeAlarmEnabled(enabled)
            sleepSessionManager.setWakeAlarmEnabled(enabled)
        }
    }

    /**
     * Like the record-sound toggle, the flag is saved and then the session manager refreshes its
     * monitor settings.
     */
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

private const val NOISE_DISPLAY_INTERVAL_MS = 650L

/**
 * Base per-tick step for the noise display. smoothDisplayNoiseDb raises it to 6 or 8 for larger
 * gaps.
 */
private const val NOISE_DISPLAY_MAX_STEP = 5

/**
 * Emits once at once and then every 650 ms until the collector is cancelled. Combined with the
 * noise flow, it keeps re-offering the latest reading, so smoothing keeps moving while the sensor
 * value holds still.
 */
private fun noiseDisplayTicks(): Flow<Unit> = flow {
    while (true) {
        emit(Unit)
        delay(NOISE_DISPLAY_INTERVAL_MS)
    }
}

// 中文注释：只提取睡眠页展示需要的播放字段。
internal fun PlaybackUiState.toSleepPlaybackUiSnapshot(): SleepPlaybackUiSnapshot {
    // Copies only the fields the sleep page reads, so the distinctUntilChanged on the snapshot
    // ignores other playback changes.
    return SleepPlaybackUiSnapshot(
        whiteNoises = whiteNoises,
        presetMixId = presetMixId,
        presetMixTitle = presetMixTitle,
        presetMixCoverUrl = presetMixCoverUrl,
        presetMixTargetType = presetMixTargetType,
        contentType = contentType,
        contentId = contentId,
        contentTitle = contentTitle,
        contentCoverUrl = contentCoverUrl,
        contentCoverResourceId = contentCoverResourceId,
        contentCoverVersion = contentCoverVersion,
        isContentPlaying = isContentPlaying,
    )
}

// 中文注释：每次只小幅追赶真实值，减少突兀跳变。
internal fun smoothDisplayNoiseDb(displayDb: Int, targetDb: Int): Int {
    // Both inputs are clamped to 0..140 first. Example: display 40 and target 70 step through 48,
    // 56, 62, 67 and then 70.
    val display = displayDb.coerceIn(0, 140)
    val target = targetDb.coerceIn(0, 140)
    // A zero target drops the display to 0 at once instead of easing down.
    if (target <= 0) return 0
    // A zero display, including the 0 seed of runningFold, jumps straight to the first real
    // reading, so it does not climb from zero.
    if (display <= 0) return target
    val delta = target - display
    // Gaps of 2 dB or less snap to the target, which ends the approach without jitter.
    if (abs(delta) <= 2) return target
    // Gaps of 18 or more move 8 dB per tick, gaps of 10 to 17 move 6, and smaller gaps move 5.
    val step = when {
        abs(delta) >= 18 -> NOISE_DISPLAY_MAX_STEP + 3
        abs(delta) >= 10 -> NOISE_DISPLAY_MAX_STEP + 1
        else -> NOISE_DISPLAY_MAX_STEP
    }
    return (display + delta.coerceIn(-step, step)).coerceIn(0, 140)
}

// 中文注释：由启动请求、播放快照和监测设置计算睡眠页状态。
internal fun buildSleepUiState(
    request: SleepLaunchRequest?,
    sessionStartTimeMillis: Long?,
    playback: SleepPlaybackUiSnapshot,
    noiseDb: Int,
    noiseCalibrated: Boolean,
    motionCaptureActive: Boolean,
    motionWakeUpSensor: Boolean,
    motionLevel: Int,
    settings: SleepMonitorFeatureSettings,
): SleepUiState {
    // The alarm counts as on only when the request asks for it and the global wake-alarm setting
    // is on.
    val hasAlarm = request != null && request.alarmEnabled && settings.wakeAlarmEnabled
    // An explicit hour and minute win over nap arithmetic. Example: 7 and 5 format as "07:05".
    val scheduledTime = when {
        request == null -> "--:--"
        !hasAlarm -> "未开启"
        request.alarmHour24 != null && request.alarmMinute != null -> {
            String.format("%02d:%02d", request.alarmHour24, request.alarmMinute)
        }
        request.mode == SleepLaunchMode.Nap && request.napMinutes != null -> {
            // 中文注释：小憩闹钟按会话开始时间（缺省为当前时间）加小憩分钟数推算。
            val start = sessionStartTimeMillis
                ?.let { Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).toLocalTime() }
                ?: LocalTime.now()
            // LocalTime wraps past midnight, so a 23:50 start plus 20 nap minutes shows "00:10".
            val alarm = start.plusMinutes(request.napMinutes.toLong())
            String.format("%02d:%02d", alarm.hour, alarm.minute)
        }
        else -> "--:--"
    }
    val primaryWhiteNoises = playback.primaryWhiteNoiseTracks()
    // A preset mix needs foreground tracks plus a mix id. Content counts only when no primary
    // white noise exists, so white noise takes precedence over content everywhere below.
    val hasPresetMix = primaryWhiteNoises.isNotEmpty() && playback.presetMixId != null
    val hasContent = playback.contentType != null && primaryWhiteNoises.isEmpty()
    val currentWhiteNoise = primaryWhiteNoises.firstOrNull()
    // The order of the checks sets the priority: preset mix, then several tracks, one track,
    // meditation, story, and finally the request subtitle or a default label.
    val typeLabel = when {
        hasPresetMix -> "混音"
        primaryWhiteNoises.size > 1 -> "自由组合"
        currentWhiteNoise != null -> "白噪音"
        playback.contentType == ContentType.MEDITATION -> "冥想"
        playback.contentType == ContentType.STORY -> "故事"
        else -> request?.subtitle?.takeIf(String::isNotBlank) ?: "声音场景"
    }
    // A branch that yields null or a blank title falls to the default title. It does not try the
    // next branch.
    val title = when {
        hasPresetMix -> playback.presetMixTitle?.takeIf(String::isNotBlank)
        primaryWhiteNoises.size > 1 -> primaryWhiteNoises.toJoinedTitle(fallback = "自由组合")
        currentWhiteNoise != null -> currentWhiteNoise.title?.takeIf(String::isNotBlank)
        hasContent -> playback.contentTitle?.takeIf(String::isNotBlank)
        else -> request?.title?.takeIf(String::isNotBlank)
    } ?: "助眠内容"
    // With white noise, any playing track counts as playing. With content, the content flag
    // decides. Otherwise nothing is playing.
    val isPlaying = when {
        primaryWhiteNoises.isNotEmpty() -> primaryWhiteNoises.any { it.isPlaying }
        hasContent -> playback.isContentPlaying
        else -> false
    }
    // The request cover is used only when no primary white noise is present, trimmed, and dropped
    // if blank.
    val displayCoverUrl = when {
        hasPresetMix && !playback.presetMixCoverUrl.isNullOrBlank() -> playback.presetMixCoverUrl
        hasContent && !playback.contentCoverUrl.isNullOrBlank() -> playback.contentCoverUrl
        primaryWhiteNoises.isEmpty() && request != null -> request.cover?.trim()?.takeIf(String::isNotBlank)
        else -> null
    }
    // A request whose recommendTargetType is 1 and which has a recommendContentId is treated as a
    // combination cover when it names no resource type.
    val displayCoverResourceType = when {
        hasPresetMix && playback.presetMixId != null -> "combination_cover"
        hasContent && playback.contentCoverResourceId != null -> "content_cover"
        primaryWhiteNoises.isEmpty() && request?.coverResourceType?.isNotBlank() == true -> {
            request.coverResourceType
        }
        primaryWhiteNoises.isEmpty() &&
            request != null &&
            request.recommendTargetType == 1 &&
            request.recommendContentId != null -> {
            "combination_cover"
        }
        else -> null
    }
    // The branches mirror displayCoverResourceType, so each resource id pairs with the type chosen
    // for the same case.
    val displayCoverResourceId = when {
        hasPresetMix && playback.presetMixId != null -> playback.presetMixId
        hasContent && playback.contentCoverResourceId != null -> playback.contentCoverResourceId
        primaryWhiteNoises.isEmpty() && request?.coverResourceId != null -> request.coverResourceId
        primaryWhiteNoises.isEmpty() &&
            request != null &&
            request.recommendTargetType == 1 &&
            request.recommendContentId != null -> {
            request.recommendContentId
        }
        else -> null
    }
    // A preset mix never supplies a cover version, only content or the request can.
    val displayCoverVersion = when {
        hasContent && playback.contentCoverVersion != null -> playback.contentCoverVersion
        primaryWhiteNoises.isEmpty() && request?.coverVersion != null -> request.coverVersion
        else -> null
    }
    // A request of the white-noise kind marks the screen as white noise even before any track is
    // present.
    val hasSoundContent = primaryWhiteNoises.isNotEmpty() ||
        request?.assistantKind == SleepAssistantContentKind.WhiteNoise
    val activeContentType = when {
        hasContent && playback.contentType == ContentType.MEDITATION -> "meditation"
        hasContent && playback.contentType == ContentType.STORY -> "story"
        // A preset mix with presetMixTargetType 5 routes as "user_mix", and any other preset mix
        // routes as "mix".
        hasPresetMix && playback.presetMixTargetType == 5 -> "user_mix"
        hasPresetMix -> "mix"
        currentWhiteNoise != null -> "free_mix"
        else -> null
    }
    val activeContentId = when {
        hasContent -> playback.contentId
        hasPresetMix -> playback.presetMixId
        // A free combination of tracks has no single id, so 0 is used as its route id.
        currentWhiteNoise != null -> 0L
        else -> null
    }
    val mode = request?.mode ?: SleepLaunchMode.Sleep
    // Used only when the request lacks an hour or minute. Example: opened at 23:30, the picker
    // defaults to 07:30.
    val defaultAlarmTime = LocalTime.now().plusHours(8)
    // When realtime decibels are disabled, the noise value is zeroed and hidden. When enabled, it
    // shows only while above 0.
    return SleepUiState(
        alarmText = scheduledTime,
        alarmEnabled = hasAlarm,
        alarmTagText = if (mode == SleepLaunchMode.Nap) "小憩唤醒" else "唤醒你",
        mode = mode,
        alarmHour24 = (
            request?.alarmHour24
                ?: defaultAlarmTime.hour
            ).coerceIn(0, 23),
        alarmMinute = (
            request?.alarmMinute
                ?: defaultAlarmTime.minute
            ).coerceIn(0, 59),
        napMinutes = NapDurationPolicy.sanitize(request?.napMinutes),
        sleepStartTimeMillis = sessionStartTimeMillis,
        contentTitle = title,
        contentSubtitle = typeLabel,
        isPlaying = isPlaying,
        contentCoverUrl = displayCoverUrl,
        contentCoverResourceType = displayCoverResourceType,
        contentCoverResourceId = displayCoverResourceId,
        contentCoverVersion = displayCoverVersion,
        isWhiteNoise = hasSoundContent,
        routeType = activeContentType,
        routeId = activeContentId,
        environmentNoiseDb = if (settings.realtimeDecibelEnabled) noiseDb else 0,
        environmentNoiseCalibrated = noiseCalibrated,
        showEnvironmentNoise = settings.realtimeDecibelEnabled && noiseDb > 0,
        motionCaptureActive = motionCaptureActive,
        motionWakeUpSensor = motionWakeUpSensor,
        motionLevel = motionLevel.coerceIn(0, 100),
        motionStatusText = "",
    )
}

/**
 * Trims each title, skips missing or blank ones and joins at most the first 3 with " · ". If none
 * remain, it returns the fallback.
 */
private fun List<WhiteNoiseTrack>.toJoinedTitle(fallback: String): String {
    val titles = mapNotNull { track ->
        track.title?.trim()?.takeIf(String::isNotBlank)
    }.take(3)
    return titles.joinToString(" · ").ifBlank { fallback }
}

/**
 * Non-background tracks win when any exist. Otherwise, background-only tracks count as primary
 * only while no content is active, because under content they are treated as backing sound.
 */
private fun SleepPlaybackUiSnapshot.primaryWhiteNoiseTracks(): List<WhiteNoiseTrack> {
    val explicitForeground = whiteNoises.filterNot { it.isBackground }
    if (explicitForeground.isNotEmpty()) return explicitForeground
    return if (isContentActive) emptyList() else whiteNoises
}

/**
 * Same selection as the snapshot version, applied to the live playback state that togglePlayPause
 * reads.
 */
private fun PlaybackUiState.primaryWhiteNoiseTracks(): List<WhiteNoiseTrack> {
    val explicitForeground = whiteNoises.filterNot { it.isBackground }
    if (explicitForeground.isNotEmpty()) return explicitForeground
    return if (isContentActive) emptyList() else whiteNoises
}
