/*
 * Connects the login session, sleep-session recovery and the shared audio player to the top-level
 * UI. Access, preview and error flows are derived from upstream state flows, so the UI only
 * collects them. The interruption prompt, the too-short report prompt and the loading flag live in
 * private mutable flows that only this class writes. A foreground event touches the heartbeat and
 * may raise an interruption prompt. Continuing or ending that record clears the prompt, suppresses
 * it for this ViewModel's lifetime and emits a one-shot navigation effect, while failures surface
 * through the playback manager's error message.
 */
package com.jalvirix.rumian.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.capability.playback.preview.SoundPreviewManager
import com.jalvirix.rumian.capability.playback.preview.SoundPreviewUi
import com.jalvirix.rumian.capability.playback.session.SleepRecordRecoveryCandidate
import com.jalvirix.rumian.capability.playback.session.SleepSessionManager
import com.jalvirix.rumian.capability.playback.session.StopSleepReportResult
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.observability.CrashReporter
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Target-type codes accepted by isOfficialMixPreviewActive; a state carrying any other code never
 * shows the official mix overlay.
 */
private const val TARGET_TYPE_COMBINATION_SOUND = 1

private const val TARGET_TYPE_USER_COMBINATION_SOUND = 5

/**
 * App 根ViewModel
 *
 * 用于检查开屏访问权限、前台恢复睡眠记录，
 * 并向顶层 UI 暴露官方助眠全局播放状态与操作。
 */
class AppRootViewModel @Inject constructor(
    userSessionManager: UserSessionManager,
    // 睡眠会话管理器通过 Provider 按需获取，只在实际使用时创建。
    private val sleepSessionManagerProvider: Provider<SleepSessionManager>,
    private val playback: AudioPlaybackManager,
    private val soundPreviewManager: SoundPreviewManager
) : ViewModel() {

    /**
     * Eager sharing starts collecting the session at construction, and the value stays Loading
     * until the first session arrives; repeated sessions with the same access flag do not re-emit.
     */
    val accessState: StateFlow<AppAccessState> = userSessionManager.sessionFlow
        .map { session ->
            if (session.hasAccessApp) AppAccessState.Granted else AppAccessState.LoginRequired
        }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, AppAccessState.Loading)

    /**
     * Once true, checkPendingSleepRecordInterruptionInternal returns at once, so no interruption
     * prompt reappears; dismiss, continue and end set it, and nothing here clears it.
     */
    private var interruptionPromptDismissedForProcess = false

    // 官方助眠试听浮层是否显示，由当前播放状态推导。
    val officialMixPreviewVisible: StateFlow<Boolean> = playback.state
        .map { isOfficialMixPreviewActive(it) }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * Carries the whole playback state only while the preview is active and null otherwise, so the
     * overlay can read track details without repeating the check.
     */
    val officialMixPreviewState: StateFlow<PlaybackUiState?> = playback.state
        .map { state -> if (isOfficialMixPreviewActive(state)) state else null }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Trims the message and maps blank text to null, e.g. "  " becomes null and " failed " becomes
     * "failed".
     */
    val playbackErrorMessage: StateFlow<String?> = playback.state
        .map { state -> state.errorMessage?.trim()?.takeIf { it.isNotBlank() } }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Like the other WhileSubscribed flows, upstream collection continues for 5 seconds after the
     * last collector leaves, then stops while the last value is kept.
     */
    val soundPreviewVisible: StateFlow<Boolean> = soundPreviewManager.previewState
        .map { it != null }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val soundPreviewState: StateFlow<SoundPreviewUi?> = soundPreviewManager.previewState

    private val _sleepRecordInterruptionPrompt =
        MutableStateFlow<SleepRecordInterruptionPromptUi?>(null)
    val sleepRecordInterruptionPrompt: StateFlow<SleepRecordInterruptionPromptUi?> =
        _sleepRecordInterruptionPrompt.asStateFlow()

    private val _sleepRecordInterruptionLoading = MutableStateFlow(false)
    val sleepRecordInterruptionLoading: StateFlow<Boolean> = _sleepRecordInterruptionLoading.asStateFlow()
    private val _sleepReportTooShortPrompt = MutableStateFlow<AppSleepReportTooShortPromptUi?>(null)
    val sleepReportTooShortPrompt: StateFlow<AppSleepReportTooShortPromptUi?> =
        _sleepReportTooShortPrompt.asStateFlow()

    /**
     * One extra buffer slot lets emit return without suspending when a collector is slow; with no
     * subscriber and no replay, an emitted effect is dropped.
     */
    private val _sleepRecordInterruptionEffect = MutableSharedFlow<SleepRecordInterruptionEffect>(extraBufferCapacity = 1)
    val sleepRecordInterruptionEffect: SharedFlow<SleepRecordInterruptionEffect> =
        _sleepRecordInterruptionEffect.asSharedFlow()

    /**
     * Calls Provider.get() on every access rather than caching the result.
     */
    private val sleepSessionManager: SleepSessionManager
        get() = sleepSessionManagerProvider.get()

    /**
     * The heartbeat is touched before the recovery check; any non-cancellation failure in either
     * is recorded as non-fatal and swallowed, while cancellation is rethrown so viewModelScope can
     * still cancel the coroutine.
     */
    fun onAppBecameForeground() {
        viewModelScope.launch {
            try {
                sleepSessionManager.touchRuntimeHeartbeat()
                checkPendingSleepRecordInterruptionInternal()
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                CrashReporter.recordNonFatal(
                    area = "app_startup",
                    operation = "recover_sleep_session",
                    error = t
                )
            }
        }
    }

    /**
     * Hides the current prompt and stops later foreground checks from showing another one.
     */
    fun dismissSleepRecordInterruptionPrompt() {
        interruptionPromptDismissedForProcess = true
        _sleepRecordInterruptionPrompt.value = null
    }

    /**
     * Clamps inputs so the UI never sees a negative duration or a zero minimum, e.g. (-3, 0)
     * becomes (0, 1).
     */
    fun showSleepReportTooShortPrompt(recordDurationMinutes: Int, minRequiredMinutes: Int) {
        _sleepReportTooShortPrompt.value = AppSleepReportTooShortPromptUi(
            recordDurationMinutes = recordDurationMinutes.coerceAtLeast(0),
            minRequiredMinutes = minRequiredMinutes.coerceAtLeast(1)
        )
    }

    fun dismissSleepReportTooShortPrompt() {
        _sleepReportTooShortPrompt.value = null
    }

    fun continueSleepRecord() {
        viewModelScope.launch {
            // Guards against double taps: a second call while one is in flight returns at once,
            // and the check and set run with no suspension between them on the main thread.
            if (_sleepRecordInterruptionLoading.value) return@launch
            _sleepRecordInterruptionLoading.value = true
            try {
                val ok = sleepSessionManager.continueInterruptedSleepRecord()
                // On success the prompt is cleared and suppressed before NavigateToSleep is
                // emitted; on false the prompt stays and the reason goes to the playback error
                // flow.
                if (ok) {
                    _sleepRecordInterruptionPrompt.value = null
                    interruptionPromptDismissedForProcess = true
                    _sleepRecordInterruptionEffect.emit(SleepRecordInterruptionEffect.NavigateToSleep)
                } else {
                    playback.reportPlaybackError("没有可继续的睡眠记录")
                }
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                playback.reportPlaybackError(t.message ?: "继续记录失败")
            } finally {
                // Reset in finally so the guard reopens after success, failure or cancellation.
                _sleepRecordInterruptionLoading.value = false
            }
        }
    }

    fun endSleepRecordAndBuildReport() {
        viewModelScope.launch {
            if (_sleepRecordInterruptionLoading.value) return@launch
            _sleepRecordInterruptionLoading.value = true
            try {
                val result = sleepSessionManager.endInterruptedSleepRecordWithResult()
                // Unlike continueSleepRecord, this clears and suppresses the prompt for every
                // returned result, including NoActiveSession; only a thrown error leaves it
                // showing.
                _sleepRecordInterruptionPrompt.value = null
                interruptionPromptDismissedForProcess = true
                when (result) {
                    is StopSleepReportResult.ReportGenerated -> {
                        _sleepRecordInterruptionEffect.emit(SleepRecordInterruptionEffect.NavigateToReport(result.reportId))
                    }

                    is StopSleepReportResult.ReportSkippedDurationTooShort -> {
                        // Goes through the public setter, so the same clamping applies, e.g. 12
                        // and 30 minutes are shown unchanged.
                        showSleepReportTooShortPrompt(
                            recordDurationMinutes = result.recordDurationMinutes,
                            minRequiredMinutes = result.minRequiredMinutes
                        )
                    }

                    StopSleepReportResult.NoActiveSession -> {
                        playback.reportPlaybackError("没有可结束的睡眠记录")
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                playback.reportPlaybackError(t.message ?: "结束睡眠记录失败")
            } finally {
                _sleepRecordInterruptionLoading.value = false
            }
        }
    }

    private suspend fun checkPendingSleepRecordInterruptionInternal() {
        // With no candidate, any stale prompt is cleared. The same sessionId keeps the current
        // prompt untouched, and only a different session replaces it.
        if (interruptionPromptDismissedForProcess) return
        val candidate = sleepSessionManager.getPendingSleepRecordRecovery()
        if (candidate == null) {
            _sleepRecordInterruptionPrompt.value = null
            return
        }
        val current = _sleepRecordInterruptionPrompt.value
        if (current?.sessionId == candidate.sessionId) return
        _sleepRecordInterruptionPrompt.value = candidate.toPromptUi()
    }

    fun clearPlaybackError() {
        viewModelScope.launch { playback.clearPlaybackError() }
    }

    fun isOfficialMixPreviewActive(
        state: PlaybackUiState = playback.state.value
    ): Boolean {
        // All four conditions must hold: no content type, a preset mix id, a target type of 1 or
        // 5, and at least one track flagged as preview.
        return state.contentType == null &&
            state.presetMixId != null &&
            state.presetMixTargetType in setOf(TARGET_TYPE_COMBINATION_SOUND, TARGET_TYPE_USER_COMBINATION_SOUND) &&
            state.whiteNoises.any { it.isPreview }
    }

    fun dismissOfficialMixPreview(stopPlayback: Boolean = true) {
        viewModelScope.launch {
            val currentState = playback.state.value
            // Does nothing unless a preview is active and stopPlayback is true; otherwise it fades
            // all white noise out over 240 ms, then clears the preset mix metadata.
            if (!isOfficialMixPreviewActive(currentState)) return@launch
            if (!stopPlayback) return@launch
            playback.stopAllWhiteNoise(fadeOutMs = 240L)
            playback.clearPresetMixMeta()
        }
    }

    fun toggleOfficialMixPreview() {
        viewModelScope.launch {
            val currentState = playback.state.value
            if (!isOfficialMixPreviewActive(currentState)) return@launch
            // If any track is playing, the target is paused, otherwise playing, and only tracks
            // not at the target are toggled; e.g. [playing, paused] toggles only the first.
            val targetIsPlaying = !currentState.whiteNoises.any { it.isPlaying }
            currentState.whiteNoises.forEach { track ->
                if (track.isPlaying != targetIsPlaying) {
                    playback.toggleWhiteNoise(track.soundId)
                }
            }
        }
    }

    fun dismissSoundPreview(stopPlayback: Boolean = true) {
        soundPreviewManager.dismissPreview(stopPlayback)
    }

    fun replaySoundPreview() {
        soundPreviewManager.replayPreview()
    }

    /**
     * Keeps the sessionId so a later check can recognise the same session and leave the prompt
     * alone.
     */
    private fun SleepRecordRecoveryCandidate.toPromptUi(): SleepRecordInterruptionPromptUi {
        return SleepRecordInterruptionPromptUi(
            sessionId = sessionId,
            message = "检测到睡眠记录曾短暂中断。你可以继续监测，本次睡眠不会被提前结束；中断期间会在报告中显示为灰色未检测区域。"
        )
    }
}
