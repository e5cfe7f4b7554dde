/*
 * Backs the sleep-record setup screen by keeping a per-mode map of sleep-assistant selections
 * (sleep and nap) in one state flow, seeded from two persisted selection flows.
 * ensureSleepAssistantSelection decides whether the current selection is kept or a default must be
 * fetched. Every selection change, whether from the user, the repository or a local placeholder,
 * goes through applySleepAssistantSelectionInternal, which updates the map and can also write the
 * value to the same prefs the init-time observer reads. startSleepSession sets or cancels the wake
 * alarm, reports a start event and starts the session. One-off results such as navigation and
 * toasts leave through the effect flow, while loading, error and starting flags stay in the state.
 */
package com.jalvirix.rumian.feature.sleep.record

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.alarm.NapDurationPolicy
import com.jalvirix.rumian.capability.alarm.WakeAlarmManager
import com.jalvirix.rumian.capability.playback.session.SleepSessionManager
import com.jalvirix.rumian.data.repository.home.HomeSleepAssistantRepository
import com.jalvirix.rumian.feature.home.HomeSleepAssistantSelectionPrefs
import com.jalvirix.rumian.feature.home.SleepAssistantSelectionUi
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import com.jalvirix.rumian.feature.home.isManualHardKept
import com.jalvirix.rumian.feature.home.isSoftKept
import com.jalvirix.rumian.feature.home.withManualCache
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// 睡眠记录配置页 ViewModel。
// 持有页面状态，负责睡眠助手选择、唤醒闹钟与睡眠 session 的启动。
@HiltViewModel
class SleepRecordSetupViewModel @Inject constructor(
    private val wakeAlarmManager: WakeAlarmManager,
    private val sleepSessionManager: SleepSessionManager,
    private val homeSleepAssistantSelectionPrefs: HomeSleepAssistantSelectionPrefs,
    private val homeSleepAssistantRepository: HomeSleepAssistantRepository
) : ViewModel() {

    /**
     * Single holder of screen state. Every change goes through update, so coroutines in this class
     * merge their copies instead of overwriting each other.
     */
    private val _uiState = MutableStateFlow(SleepRecordSetupUiState())
    val uiState: StateFlow<SleepRecordSetupUiState> = _uiState.asStateFlow()

    /**
     * Carries one-time events with no replay, so an effect emitted while nothing collects is not
     * delivered later. The one extra buffer slot lets emit return without waiting for a slow
     * collector.
     */
    private val _effect = MutableSharedFlow<SleepRecordSetupEffect>(extraBufferCapacity = 1)
    val effect: SharedFlow<SleepRecordSetupEffect> = _effect.asSharedFlow()

    /**
     * Collection starts as soon as the ViewModel exists, so stored choices fill the map without
     * the screen asking. It stops when viewModelScope is cleared.
     */
    init {
        observePersistedSelections()
    }

    private fun observePersistedSelections() {
        viewModelScope.launch {
            // combine waits until both flows have emitted once, then rebuilds the whole map on
            // each later emission from either. A null value leaves that mode out: a stored sleep
            // choice with no nap choice yields a one-entry map keyed Sleep.
            combine(
                homeSleepAssistantSelectionPrefs.sleepSelectionFlow,
                homeSleepAssistantSelectionPrefs.napSelectionFlow
            ) { sleepSelection, napSelection ->
                buildMap {
                    sleepSelection?.let { put(SleepLaunchMode.Sleep, it) }
                    napSelection?.let { put(SleepLaunchMode.Nap, it) }
                }
            }.collect { selections ->
                _uiState.update { it.copy(sleepAssistantSelectionByMode = selections) }
            }
        }
    }

    /**
     * Synchronous read of the latest state snapshot. startSleepSession also uses it to pick the
     * selection it reports.
     */
    fun getSleepAssistantSelection(mode: SleepLaunchMode): SleepAssistantSelectionUi? {
        return _uiState.value.selectionOf(mode)
    }

    fun applySleepAssistantSelection(mode: SleepLaunchMode, selection: SleepAssistantSelectionUi?) {
        // withManualCache receives the scene code computed for the current time and mode. A null
        // selection skips it and clears the mode's entry below.
        val cachedSelection = selection?.withManualCache(
            sceneCodeFallback = currentSleepAssistantSceneCode(mode)
        )
        // State and prefs are updated first, so the screen shows the change before the repository
        // calls finish.
        applySleepAssistantSelectionInternal(
            mode = mode,
            selection = cachedSelection,
            persist = true
        )
        // Clearing a selection (null) only removes it locally and from prefs; nothing is saved to
        // or reported to the repository.
        if (cachedSelection != null) {
            viewModelScope.launch {
                // saveChoice runs before the change event in this one coroutine, so the event is
                // sent only after the save returns.
                homeSleepAssistantRepository.saveChoice(mode, cachedSelection)
                homeSleepAssistantRepository.reportEvent(mode, cachedSelection, "change")
            }
        }
    }

    fun ensureSleepAssistantSelection(mode: SleepLaunchMode) {
        val currentSelection = _uiState.value.selectionOf(mode)
        val currentSceneCode = currentSleepAssistantSceneCode(mode)
        // One timestamp feeds both keep checks, so they judge the same instant.
        val nowMillis = System.currentTimeMillis()
        // Either check passing keeps the selection. A null current selection fails both, because
        // the safe calls yield null, not true.
        if (currentSelection?.isManualHardKept(nowMillis) == true ||
            currentSelection?.isSoftKept(currentSceneCode, nowMillis) == true
        ) {
            _uiState.update { it.copy(isLoadingSleepAssistantSelection = false, sleepAssistantSelectionError = null) }
            viewModelScope.launch {
                homeSleepAssistantRepository.reportEvent(mode, currentSelection, "impression")
            }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingSleepAssistantSelection = true, sleepAssistantSelectionError = null) }
            // The current selection, possibly null, is handed to getDefault. The returned Result
            // is handled by exactly one of onSuccess or onFailure.
            homeSleepAssistantRepository.getDefault(mode, currentSelection)
                .onSuccess { selection ->
                    applySleepAssistantSelectionInternal(
                        mode = mode,
                        selection = selection,
                        persist = true
                    )
                    // Flags are cleared only after the selection is applied, so the screen never
                    // shows a finished load without the new selection.
                    _uiState.update { it.copy(isLoadingSleepAssistantSelection = false, sleepAssistantSelectionError = null) }
                    homeSleepAssistantRepository.reportEvent(mode, selection, "impression")
                }
                .onFailure { throwable ->
                    if (currentSelection != null) {
                        // With an existing selection, a failed fetch is silent: the old choice
                        // stays and no error is shown.
                        _uiState.update { it.copy(isLoadingSleepAssistantSelection = false, sleepAssistantSelectionError = null) }
                        return@launch
                    }

                    // With nothing to fall back on, a local placeholder fills the slot but is not
                    // persisted. Prefs gain no entry for the mode, so a later rebuild of the map
                    // from the prefs flows can drop it.
                    applySleepAssistantSelectionInternal(
                        mode = mode,
                        selection = fallbackSleepAssistantSelection(mode, currentSceneCode),
                        persist = false
                    )
                    // This runs after the apply step, which clears sleepAssistantSelectionError, so the failure
                    // text survives.
                    _uiState.update {
                        it.copy(
                            isLoadingSleepAssistantSelection = false,
                            sleepAssistantSelectionError = throwable.message ?: "睡眠助手推荐加载失败"
                        )
                    }
                }
        }
    }

    /**
     * The map is copied, the mode's entry is replaced or removed, and any previous error is
     * cleared in one update. When persist is true, the same value (null included) is saved to
     * prefs in a separate coroutine, so the state change is visible before the save completes.
     */
    private fun applySleepAssistantSelectionInternal(
        mode: SleepLaunchMode,
        selection: SleepAssistantSelectionUi?,
        persist: Boolean
    ) {
        _uiState.update { current ->
            val updated = current.sleepAssistantSelectionByMode.toMutableMap().apply {
                if (selection == null) remove(mode) else put(mode, selection)
            }
            current.copy(
                sleepAssistantSelectionByMode = updated,
                sleepAssistantSelectionError = null
            )
        }
        if (persist) {
            viewModelScope.launch {
                homeSleepAssistantSelectionPrefs.saveSelection(mode, selection)
            }
        }
    }

    // 按当前时刻（一天中的分钟数）归类睡眠助手场景，小憩模式固定为 POWER_NAP。
    private fun currentSleepAssistantSceneCode(mode: SleepLaunchMode): String {
        // Non-nap modes map local wall-clock minutes to a scene. For example, 09:15 gives 555,
        // inside 300..659, so MORNING_RESET; 23:30 gives 1410 and 01:59 gives 119, both outside
        // every range, so SLEEP_TONIGHT.
        if (mode == SleepLaunchMode.Nap) return "POWER_NAP"
        val now = LocalTime.now()
        val minutesOfDay = now.hour * 60 + now.minute
        return when (minutesOfDay) {
            in 120..299 -> "BACK_TO_SLEEP"
            in 300..659 -> "MORNING_RESET"
            in 660..899 -> "POWER_NAP"
            in 900..1139 -> "CALM_DOWN"
            in 1140..1289 -> "WIND_DOWN"
            else -> "SLEEP_TONIGHT"
        }
    }

    // 推荐加载失败且没有缓存选择时使用的本地占位选择。
    private fun fallbackSleepAssistantSelection(
        mode: SleepLaunchMode,
        sceneCode: String
    ): SleepAssistantSelectionUi {
        val isNap = mode == SleepLaunchMode.Nap
        // selectedAtMillis is the creation time. softKeepSeconds is 7,200 (two hours) for a nap
        // and 21,600 (six hours) otherwise.
        return SleepAssistantSelectionUi(
            bizScene = "HOME_SLEEP_ASSISTANT",
            title = if (isNap) "午间小憩推荐" else "今晚助眠推荐",
            subtitle = if (isNap) {
                "选择适合短暂休息的内容"
            } else {
                "选择白噪音 / 故事 / 冥想"
            },
            source = "fallback",
            sceneCode = sceneCode,
            strategy = "LOCAL_EMPTY_FALLBACK",
            selectedAtMillis = System.currentTimeMillis(),
            softKeepSeconds = if (isNap) 7_200 else 21_600
        )
    }

    /**
     * Runs the whole start sequence in one coroutine: sanitize nap length, set or cancel the
     * alarm, report a start event, start the session, then navigate. Any throw cancels an alarm
     * set by this call and shows a toast.
     */
    fun startSleepSession(request: SleepLaunchRequest) {
        viewModelScope.launch {
            // A second tap while a start is in progress returns at once. The flag is cleared in
            // finally whether the start succeeds or fails.
            if (_uiState.value.isStartingSleepSession) return@launch
            _uiState.update { it.copy(isStartingSleepSession = true) }

            // Records whether this call set an alarm, so the catch block cancels only an alarm
            // created here.
            var alarmScheduled = false
            try {
                val safeRequest = if (request.mode == SleepLaunchMode.Nap) {
                    // Only nap requests pass through NapDurationPolicy.sanitize; sleep requests
                    // keep napMinutes as given.
                    request.copy(napMinutes = NapDurationPolicy.sanitize(request.napMinutes))
                } else {
                    request
                }

                var normalizedRequest = safeRequest
                
                // A disabled alarm cancels any existing one before the session starts.
                if (!safeRequest.alarmEnabled) {
                    wakeAlarmManager.cancel()
                } else {
                    when (safeRequest.mode) {
                        SleepLaunchMode.Sleep -> {
                            val hour = safeRequest.alarmHour24
                            val minute = safeRequest.alarmMinute
                            // A missing hour or minute starts the session with no alarm and no
                            // error. A null or blank title falls back to the default label.
                            if (hour != null && minute != null) {
                                wakeAlarmManager.scheduleForSleep(
                                    hour24 = hour,
                                    minute = minute,
                                    label = safeRequest.title?.ifBlank { null } ?: "睡眠唤醒"
                                )
                                alarmScheduled = true
                            }
                        }

                        SleepLaunchMode.Nap -> {
                            val minutes = safeRequest.napMinutes
                            // A null or non-positive duration after sanitizing also starts the
                            // session without an alarm.
                            if (minutes != null && minutes > 0) {
                                val triggerAtMillis = wakeAlarmManager.scheduleForNap(
                                    napMinutes = minutes,
                                    label = safeRequest.title?.ifBlank { null } ?: "小憩唤醒"
                                )
                                alarmScheduled = true
                                // The returned trigger time becomes local hour and minute in the
                                // request. For example, a trigger at 14:25 local sets alarmHour24
                                // to 14 and alarmMinute to 25, giving the session a wall-clock
                                // wake time as sleep mode has.
                                val triggerTime = Instant.ofEpochMilli(triggerAtMillis)
                                    .atZone(ZoneId.systemDefault())
                                    .toLocalDateTime()
                                normalizedRequest = safeRequest.copy(
                                    alarmHour24 = triggerTime.hour,
                                    alarmMinute = triggerTime.minute
                                )
                            }
                        }
                    }
                }

                // Read just before starting, so the reported event carries the selection in state
                // at that moment.
                val currentSelection = getSleepAssistantSelection(normalizedRequest.mode)
                // The start event is sent in its own coroutine, so it does not hold up the session
                // start and its errors do not reach this catch block.
                viewModelScope.launch {
                    homeSleepAssistantRepository.reportEvent(
                        mode = normalizedRequest.mode,
                        selection = currentSelection,
                        eventType = "start"
                    )
                }

                // Navigation is emitted only after start returns; if start throws, the catch path
                // runs instead.
                sleepSessionManager.start(normalizedRequest)
                _effect.emit(SleepRecordSetupEffect.NavigateToSleep)
            } catch (t: Throwable) {
                // An alarm set earlier in this call is cancelled so a failed start leaves no
                // wake-up behind. A blank or missing message falls back to a default toast.
                if (alarmScheduled) wakeAlarmManager.cancel()
                _effect.emit(
                    SleepRecordSetupEffect.ShowToast(
                        t.message?.takeIf { it.isNotBlank() } ?: "开始记录睡眠失败"
                    )
                )
            } finally {
                _uiState.update { it.copy(isStartingSleepSession = false) }
            }
        }
    }
}
