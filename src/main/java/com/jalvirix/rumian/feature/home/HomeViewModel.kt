/*
 * Drives the home screen by exposing three outputs: one HomeUiState flow, a nullable pending
 * recommend item, and a stream of one-shot effects for toasts and navigation. At init, two
 * collectors start and run for the ViewModel's lifetime, mirroring the session's VIP flag and the
 * persisted sleep and nap assistant selections into state. UI events enter through onEvent, where
 * entering the screen picks a time-of-day mini item and loads topic recommendations, which
 * toHomeRecommendSections and toHomeRecommendItem turn into ordered sections. Sleep assistant
 * selections come either from a manual choice or from the repository default, are written to state
 * first and then saved to prefs, whose flow feeds them back into state.
 */
package com.jalvirix.rumian.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalvirix.rumian.capability.alarm.NapDurationPolicy
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLaunchResult
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher
import com.jalvirix.rumian.capability.playback.session.SleepSessionManager
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.network.dto.AppTopicDto
import com.jalvirix.rumian.core.network.dto.AppTopicItemDto
import com.jalvirix.rumian.data.repository.home.HomeSleepAssistantRepository
import com.jalvirix.rumian.data.repository.home.HomeTopicRepository
import com.jalvirix.rumian.data.repository.home.HomeTopicResult

import dagger.hilt.android.lifecycle.HiltViewModel

import java.time.LocalDate
import java.time.LocalTime

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Every state change goes through MutableStateFlow.update, so the collectors, loads and launches
 * running in viewModelScope merge their copies instead of overwriting each other's fields.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val sleepSessionManager: SleepSessionManager,
    private val homeSleepAssistantSelectionPrefs: HomeSleepAssistantSelectionPrefs,
    private val homeSleepAssistantRepository: HomeSleepAssistantRepository,
    private val homeTopicRepository: HomeTopicRepository,
    private val userSessionManager: UserSessionManager,
    private val mixPlaybackLauncher: MixPlaybackLauncher
) : ViewModel() {
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * Holds a clicked recommend item that is not a preset mix; being a StateFlow it keeps the
     * value for new collectors until consumeSelectedRecommendItem resets it to null.
     */
    private val _selectedRecommendItem = MutableStateFlow<HomeRecommendItemUi?>(null)
    val selectedRecommendItem: StateFlow<HomeRecommendItemUi?> = _selectedRecommendItem.asStateFlow()

    /**
     * With no replay, effects emitted while nothing collects are dropped; the one-slot buffer lets
     * tryEmit succeed without suspending, while a second unconsumed effect makes tryEmit return
     * false and emit suspend.
     */
    private val _effect = MutableSharedFlow<HomeUiEffect>(extraBufferCapacity = 1)
    val effect = _effect.asSharedFlow()

    init {
        observeUserVipAccess()
        observePersistedSelections()
    }

    private fun observeUserVipAccess() {
        viewModelScope.launch {
            // distinctUntilChanged skips session emissions that leave isVip unchanged, so other
            // session changes cause no state copy.
            userSessionManager.sessionFlow
                .map { it.isVip }
                .distinctUntilChanged()
                .collect { isVip ->
                    _uiState.update { it.copy(isVip = isVip) }
                }
        }
    }

    private fun observePersistedSelections() {
        viewModelScope.launch {
            // combine emits only after both prefs flows have produced a value, then on every
            // change of either; the collected map replaces the whole field, so an entry set
            // without persisting is lost on the next prefs emission.
            combine(
                homeSleepAssistantSelectionPrefs.sleepSelectionFlow,
                homeSleepAssistantSelectionPrefs.napSelectionFlow
            ) { sleep, nap ->
                buildMap {
                    // A null stored selection adds no key, so that mode simply has no entry in the
                    // restored map.
                    sleep?.let { put(SleepLaunchMode.Sleep, it) }
                    nap?.let { put(SleepLaunchMode.Nap, it) }
                }
            }.collect { restored ->
                _uiState.update { it.copy(sleepAssistantSelectionByMode = restored) }
            }
        }
    }

    fun consumeSelectedRecommendItem() {
        _selectedRecommendItem.value = null
    }

    /**
     * contentType 1 is what toHomeRecommendItem assigns to topic item type 1; those start playback
     * here, everything else goes to the UI through _selectedRecommendItem.
     */
    private fun handleRecommendItemClick(item: HomeRecommendItemUi) {
        if (item.contentType == 1) {
            launchPresetMixFromRecommend(item)
            return
        }
        _selectedRecommendItem.value = item
    }

    private fun launchPresetMixFromRecommend(item: HomeRecommendItemUi) {
        val presetId = item.contentId
        // Ids of zero or below cannot be launched: the toast is sent and launchingMixIds is left
        // untouched.
        if (presetId <= 0L) {
            _effect.tryEmit(HomeUiEffect.ShowToast("当前音频暂不可用"))
            return
        }
        // Ignores repeat taps while this id is in flight; viewModelScope runs on Main.immediate,
        // so from the main thread the id is added below before this call returns.
        if (_uiState.value.launchingMixIds.contains(presetId)) return
        viewModelScope.launch {
            _uiState.update { it.copy(launchingMixIds = it.launchingMixIds + presetId) }
            try {
                // Only a Full result navigates, using the mixId the launcher returns; a Preview
                // result causes no effect.
                when (val launchResult = mixPlaybackLauncher.launchPresetMix(presetId)) {
                    is MixPlaybackLaunchResult.Full ->
                        _effect.emit(
                            HomeUiEffect.NavigateToPlayer(
                                type = "mix",
                                id = launchResult.mixId
                            )
                        )

                    is MixPlaybackLaunchResult.Preview -> Unit
                }
            } catch (error: Throwable) {
                // A null or blank exception message falls back to the same toast text used for an
                // invalid id.
                val message = error.message?.takeIf { it.isNotBlank() } ?: "当前音频暂不可用"
                _effect.emit(HomeUiEffect.ShowToast(message))
            } finally {
                // Removing the id in finally frees it after success, failure or cancellation, so
                // the item can be tapped again.
                _uiState.update { it.copy(launchingMixIds = it.launchingMixIds - presetId) }
            }
        }
    }

    /**
     * Hours 1-4 give Flow, 11-15 Nap, 20-23 and 0 BedtimeRitual, and all others (5-10, 16-19)
     * Breathwork; for example hour 0 gives BedtimeRitual and hour 17 gives Breathwork.
     */
    private fun recommendMiniByHour(hour: Int): MiniItem {
        return when (hour) {
            in 1..4 -> MiniItem.Flow
            in 11..15 -> MiniItem.Nap
            in 20..23, 0 -> MiniItem.BedtimeRitual
            in 5..9 -> MiniItem.Breathwork // 早晨：Breathwork 优先
            else -> MiniItem.Breathwork
        }
    }

    fun onEvent(event: HomeUiEvent) {
        when (event) {
            HomeUiEvent.OnEnter -> {
                // 默认选中按时段推荐
                val hour = LocalTime.now().hour
                // Uses the device's default time zone via LocalTime.now.
                val recommended = recommendMiniByHour(hour)
                _uiState.update { it.copy(selectedMini = recommended, recommendError = null) }
                // Not forced, so returning to the screen after a load that produced sections does
                // not refetch.
                loadHomeTopics()
            }
            is HomeUiEvent.OnMiniSelected -> {
                _uiState.update { it.copy(selectedMini = event.item) }
            }
            is HomeUiEvent.OnStartForMini -> {
            }
            HomeUiEvent.OnRetryHomeRecommend -> {
                // force skips the early-return check, so a retry always issues a new request.
                loadHomeTopics(force = true)
            }
            is HomeUiEvent.OnExposeRecommendItem -> {
            }
            is HomeUiEvent.OnClickRecommendItem -> {
                handleRecommendItemClick(event.item)
            }
            is HomeUiEvent.OnClickRecommendMore -> {
            }
        }
    }

    private fun loadHomeTopics(force: Boolean = false) {
        val currentState = _uiState.value
        // Returns early only when a previous load finished and left at least one section; a failed
        // or empty load is retried on the next enter.
        if (!force && currentState.hasLoadedHomeRecommend && currentState.recommendSections.isNotEmpty()) {
            return
        }

        viewModelScope.launch {
            val now = LocalTime.now()
            // Minute of day, e.g. 21:35 gives 21*60+35 = 1295.
            val minuteOfDay = now.hour * 60 + now.minute
            // ISO numbering, Monday = 1 through Sunday = 7.
            val dayOfWeek = LocalDate.now().dayOfWeek.value
            _uiState.update {
                it.copy(
                    isLoadingRecommend = true,
                    recommendError = null
                )
            }

            homeTopicRepository.getHomeTopics(
                localMinute = minuteOfDay,
                weekday = dayOfWeek,
                limit = 8
            ).onSuccess { snapshot ->
                applyHomeTopicResult(snapshot)
            }.onFailure { error ->
                val message = error.message ?: "专题推荐加载失败，暂无可显示缓存"
                // Failure clears any earlier sections and the cache flag; because sections end up
                // empty, the next OnEnter loads again.
                _uiState.update {
                    it.copy(
                        isLoadingRecommend = false,
                        hasLoadedHomeRecommend = true,
                        recommendError = message,
                        recommendTimeBucket = null,
                        recommendSections = emptyList(),
                        isUsingCachedRecommend = false
                    )
                }
            }
        }
    }

    /**
     * An empty section list still counts as loaded, and the error text then names the snapshot's
     * time bucket label.
     */
    private fun applyHomeTopicResult(snapshot: HomeTopicResult) {
        val sections = toHomeRecommendSections(snapshot.topics)
        _uiState.update {
            it.copy(
                isLoadingRecommend = false,
                hasLoadedHomeRecommend = true,
                recommendError = if (sections.isEmpty()) {
                    "当前暂无${snapshot.timeBucketLabel}专题推荐，稍后再试"
                } else {
                    null
                },
                recommendTimeBucket = snapshot.timeBucket,
                recommendSections = sections,
                isUsingCachedRecommend = snapshot.fromCache
            )
        }
    }

    /**
     * Topics with blank or null names are dropped, then ordered by priority descending (null as
     * 0), sort ascending (null last), and id ascending (topicId, else id, else last); e.g.
     * B(priority 5, sort 1), A(5, 2), C(null) come out B, A, C.
     */
    private fun toHomeRecommendSections(topics: List<AppTopicDto>): List<HomeRecommendSectionUi> {
        return topics
            .filter { !it.name.isNullOrBlank() }
            .sortedWith(
                compareByDescending<AppTopicDto> { it.priority ?: 0 }
                    .thenBy { it.sort ?: Int.MAX_VALUE }
                    .thenBy { it.topicId ?: it.id ?: Long.MAX_VALUE }
            )
            .mapNotNull { topic ->
                val sectionItems = (topic.items ?: emptyList())
                    .mapNotNull { item -> toHomeRecommendItem(item) }
                    .sortedWith(
                        compareBy<HomeRecommendItemUi> { it.score?.toInt() ?: Int.MAX_VALUE }
                            .thenBy { it.recommendId }
                    )
                // A topic whose items all fail mapping is removed entirely rather than shown
                // empty.
                if (sectionItems.isEmpty()) {
                    return@mapNotNull null
                }

                // With both ids null the code becomes TOPIC_0, so several such topics would share
                // one sectionCode.
                HomeRecommendSectionUi(
                    sectionCode = "TOPIC_" + (topic.topicId ?: topic.id ?: 0L),
                    sectionTitle = topic.name.orEmpty(),
                    items = sectionItems
                )
            }
    }

    /**
     * Reads the current snapshot synchronously, so before the prefs collector first emits it can
     * return no selection even when one is stored.
     */
    fun getSleepAssistantSelection(mode: SleepLaunchMode): SleepAssistantSelectionUi? {
        return _uiState.value.selectionOf(mode)
    }

    fun applySleepAssistantSelection(
        mode: SleepLaunchMode,
        selection: SleepAssistantSelectionUi?
    ) {
        // A null selection clears this mode in state and prefs but skips the repository save and
        // change report below.
        val persistedSelection = selection?.withManualCache(currentSleepAssistantSceneCode(mode))
        applySleepAssistantSelectionInternal(
            mode = mode,
            selection = persistedSelection,
            persist = true
        )
        if (persistedSelection != null) {
            viewModelScope.launch {
                // saveChoice and the change report run in order within one coroutine, so the
                // report waits for the save to return.
                homeSleepAssistantRepository.saveChoice(mode, persistedSelection)
                homeSleepAssistantRepository.reportEvent(
                    mode = mode,
                    selection = persistedSelection,
                    eventType = "change"
                )
            }
        }
    }

    fun ensureSleepAssistantSelection(mode: SleepLaunchMode) {
        val current = _uiState.value.selectionOf(mode)
        val sceneCode = currentSleepAssistantSceneCode(mode)
        val nowMs = System.currentTimeMillis()
        // A selection is kept when it is hard-kept as manual or soft-kept for the current scene
        // and time; then only an impression is reported and no default is fetched.
        if (current != null && (current.isManualHardKept(nowMs) || current.isSoftKept(sceneCode, nowMs))) {
            _uiState.update { it.copy(isLoadingSleepAssistantSelection = false, sleepAssistantSelectionError = null) }
            viewModelScope.launch {
                homeSleepAssistantRepository.reportEvent(
                    mode = mode,
                    selection = current,
                    eventType = "impression"
                )
            }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingSleepAssistantSelection = true, sleepAssistantSelectionError = null) }
            // The current selection, possibly null, is passed along so the repository can take it
            // into account.
            homeSleepAssistantRepository.getDefault(mode, current).onSuccess { defaultSelection ->
                applySleepAssistantSelectionInternal(mode, defaultSelection, persist = true)
                _uiState.update { it.copy(isLoadingSleepAssistantSelection = false, sleepAssistantSelectionError = null) }
                homeSleepAssistantRepository.reportEvent(
                    mode = mode,
                    selection = defaultSelection,
                    eventType = "impression"
                )
            }.onFailure { error ->
                if (current != null) {
                    _uiState.update {
                        it.copy(isLoadingSleepAssistantSelection = false, sleepAssistantSelectionError = null)
                    }
                } else {
                    // The fallback is applied with persist = false, so it lives only in memory and
                    // is never written to prefs.
                    val fallback = fallbackSleepAssistantSelection(mode, sceneCode)
                    applySleepAssistantSelectionInternal(mode, fallback, persist = false)
                    // applySleepAssistantSelectionInternal clears sleepAssistantSelectionError, so
                    // this update has to come after the fallback is applied, or the error message
                    // would be wiped.
                    _uiState.update {
                        it.copy(
                            isLoadingSleepAssistantSelection = false,
                            sleepAssistantSelectionError = error.message ?: "睡眠助手推荐加载失败"
                        )
                    }
                }
            }
        }
    }

    /**
     * The map is copied inside the update lambda, so a retried update starts from fresh state; any
     * selection error is always cleared here.
     */
    private fun applySleepAssistantSelectionInternal(
        mode: SleepLaunchMode,
        selection: SleepAssistantSelectionUi?,
        persist: Boolean
    ) {
        _uiState.update { state ->
            val next = state.sleepAssistantSelectionByMode.toMutableMap()
            if (selection == null) next.remove(mode) else next[mode] = selection
            state.copy(sleepAssistantSelectionByMode = next, sleepAssistantSelectionError = null)
        }
        if (persist) {
            viewModelScope.launch {
                // Saving runs asynchronously, and the change returns through the prefs flow into
                // observePersistedSelections.
                homeSleepAssistantSelectionPrefs.saveSelection(mode, selection)
            }
        }
    }

    private fun currentSleepAssistantSceneCode(mode: SleepLaunchMode): String {
        // Nap always maps to POWER_NAP; otherwise minutes 120-299 give BACK_TO_SLEEP, 300-659
        // MORNING_RESET, 660-899 POWER_NAP, 900-1139 CALM_DOWN, 1140-1289 WIND_DOWN, and 21:30
        // through 01:59 SLEEP_TONIGHT, e.g. 22:15 is 1335.
        if (mode == SleepLaunchMode.Nap) return "POWER_NAP"
        val now = LocalTime.now()
        val minute = now.hour * 60 + now.minute
        return when (minute) {
            in 120..299 -> "BACK_TO_SLEEP"
            in 300..659 -> "MORNING_RESET"
            in 660..899 -> "POWER_NAP"
            in 900..1139 -> "CALM_DOWN"
            in 1140..1289 -> "WIND_DOWN"
            else -> "SLEEP_TONIGHT"
        }
    }

    private fun fallbackSleepAssistantSelection(
        mode: SleepLaunchMode,
        sceneCode: String
    ): SleepAssistantSelectionUi {
        // Built only when getDefault fails with nothing selected; it soft-keeps for 7200 seconds
        // (two hours) for nap and 21600 seconds (six hours) otherwise.
        val isNap = mode == SleepLaunchMode.Nap
        return SleepAssistantSelectionUi(
            bizScene = "HOME_SLEEP_ASSISTANT",
            title = if (isNap) "午间小憩推荐" else "今晚助眠推荐",
            subtitle = if (isNap) "选择适合短暂休息的内容" else "选择白噪音 / 故事 / 冥想",
            source = "fallback",
            sceneCode = sceneCode,
            strategy = "LOCAL_EMPTY_FALLBACK",
            selectedAtMillis = System.currentTimeMillis(),
            softKeepSeconds = if (isNap) 7200 else 21600
        )
    }

    fun startSleepSession(request: SleepLaunchRequest) {
        viewModelScope.launch {
            // Positional copy arguments follow the constructor order: the first two properties are
            // kept, the third and fourth set to null and the fifth replaced, so reordering the
            // constructor would silently change this.
            val sanitizedRequest = if (request.mode == SleepLaunchMode.Nap) {
                // 小睡：清空第三、四项参数，并规范小睡时长
                request.copy(
                    request.component1(),
                    request.component2(),
                    null,
                    null,
                    NapDurationPolicy.sanitize(request.napMinutes)
                )
            } else {
                request
            }
            sleepSessionManager.start(sanitizedRequest)
        }
    }
}

/**
 * Returns null when the item has no id or its itemType is not 1, 2 or 3, so the caller's
 * mapNotNull drops such entries.
 */
internal fun toHomeRecommendItem(item: AppTopicItemDto): HomeRecommendItemUi? {
    val itemId = item.id ?: return null
    // 专题条目类型映射：1 组合音，2 冥想（内容类型为 2 时为故事），3 助眠音频
    val mappedType = when (item.itemType) {
        1 -> 1
        // Item type 2 becomes 3 when its contentType is 2, otherwise stays 2; type 3 becomes 4.
        2 -> if (item.contentType == 2) 3 else 2
        3 -> 4
        else -> return null
    }
    // Only type 2 plays its contentId, falling back to its own id; types 1 and 3 use the item id.
    val contentId = if (item.itemType == 2) item.contentId ?: itemId else itemId
    val recommendId = item.topicItemId ?: itemId
    // For type 3 the DTO's contentType and contentId go to the parent fields; for other types
    // those stay null.
    val jumpContentType = if (item.itemType == 3) item.contentType else null
    val jumpContentId = if (item.itemType == 3) item.contentId else null
    return HomeRecommendItemUi(
        recommendId = recommendId,
        contentType = mappedType,
        contentId = contentId,
        parentContentType = jumpContentType,
        parentContentId = jumpContentId,
        title = item.name?.trim().orEmpty().ifBlank {
            // A blank or missing name falls back to a label for the mapped type.
            when (mappedType) {
                1 -> "组合音"
                2 -> "冥想"
                3 -> "睡前故事"
                4 -> "助眠音频"
                else -> "助眠内容"
            }
        },
        subTitle = when (mappedType) {
            1 -> "组合音"
            2 -> "冥想"
            3 -> "故事"
            // Type 4's subtitle depends on whether the item's contentType is 2.
            4 -> if (item.contentType == 2) "故事音频" else "冥想音频"
            else -> null
        },
        cover = item.image,
        isVip = item.accessType == 1,
        bizScene = "HOME_TOPIC",
        sourceType = item.sourceType,
        score = (item.sort ?: 0).toDouble()
    )
}
