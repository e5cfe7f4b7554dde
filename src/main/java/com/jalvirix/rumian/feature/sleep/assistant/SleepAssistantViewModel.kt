package com.jalvirix.rumian.feature.sleep.assistant

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.launcher.ContentPlaybackLauncher
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.data.repository.favorite.FavoriteRepository
import com.jalvirix.rumian.data.repository.history.PlayHistoryRepository
import com.jalvirix.rumian.data.repository.home.HomeTopicRepository
import com.jalvirix.rumian.feature.home.SleepAssistantContentKind
import com.jalvirix.rumian.feature.home.SleepAssistantSelectionUi
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import java.time.LocalDate
import java.time.LocalTime
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Backs the sleep assistant screen. It loads recommendations, recent history and favorites, and
 * turns item clicks into playback, navigation or toast effects.
 */
class SleepAssistantViewModel @Inject constructor(
    private val playHistoryRepository: PlayHistoryRepository,
    private val favoriteRepository: FavoriteRepository,
    private val homeTopicRepository: HomeTopicRepository,
    private val userSessionManager: UserSessionManager,
    private val contentPlaybackLauncher: ContentPlaybackLauncher,
    private val mixPlaybackLauncher: MixPlaybackLauncher,
    private val playback: AudioPlaybackManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(SleepAssistantUiState())
    val uiState: StateFlow<SleepAssistantUiState> = _uiState.asStateFlow()

    /**
     * One-off effects have no replay, so an effect emitted while nothing collects is lost. The
     * one-slot buffer lets a single effect be emitted without waiting for the collector.
     */
    private val _effect = MutableSharedFlow<SleepAssistantUiEffect>(extraBufferCapacity = 1)
    val effect: SharedFlow<SleepAssistantUiEffect> = _effect.asSharedFlow()

    init {
        observeUserVipAccess()
        observeCurrentPlayingState()
    }

    fun onEvent(event: SleepAssistantUiEvent) {
        when (event) {
            is SleepAssistantUiEvent.OnEnter -> loadAll(event.mode)
            is SleepAssistantUiEvent.SelectCategory -> {
                _uiState.update { it.copy(selectedCategoryId = event.categoryId) }
            }

            is SleepAssistantUiEvent.ClickRecommendItem -> {
                // Recommend items and list items are looked up by different keys, so both must
                // match the keys loadAll used to fill selectionMap. A click before loading
                // finishes finds no selection and shows the unavailable toast.
                val selection = _uiState.value.selectionMap[assistantStableKey(event.item)]
                handlePlaySelection(
                    selection = selection,
                    audioParentContentType = event.item.parentContentType
                )
            }

            is SleepAssistantUiEvent.ClickListItem -> {
                val selection = _uiState.value.selectionMap[event.item.stableKey]
                handlePlaySelection(
                    selection = selection,
                    audioParentContentType = event.item.contentType
                )
            }

            is SleepAssistantUiEvent.ClickRecommendMore -> Unit
            SleepAssistantUiEvent.OnSearchClick -> Unit
        }
    }

    private fun loadAll(mode: SleepLaunchMode) {
        viewModelScope.launch {
            _uiState.update {
                // hasListReady stays true once any content has been shown, so a reload keeps the
                // existing lists visible instead of falling back to a first-load state.
                it.copy(
                    launchMode = mode,
                    isLoading = true,
                    hasListReady = it.hasListReady ||
                            it.recommendSections.isNotEmpty() ||
                            it.recentItems.isNotEmpty() ||
                            it.favoriteItems.isNotEmpty(),
                    errorMessage = null
                )
            }

            // A non-positive id counts as a guest. History and favorites are then skipped as empty
            // successes, not errors.
            val userId = userSessionManager.sessionFlow.first().userId.takeIf { it > 0L }
            val localTime = LocalTime.now()
            // Example: 22:30 gives 22 * 60 + 30 = 1350. The weekday is ISO numbered, Monday 1
            // through Sunday 7.
            val minuteOfDay = localTime.hour * 60 + localTime.minute
            val weekday = LocalDate.now().dayOfWeek.value

            // The three loads run concurrently. Each returns a Result, so one failing source still
            // lets the others fill their sections.
            val topicsResultDeferred = async {
                homeTopicRepository.getHomeTopics(
                    minuteOfDay = minuteOfDay,
                    weekday = weekday,
                    size = 8
                )
            }
            val historyResultDeferred = async {
                if (userId == null) {
                    Result.success(null)
                } else {
                    playHistoryRepository.pageHistory(pageNum = 1, pageSize = 30, userId = userId)
                        .map { it.records }
                }
            }
            val favoriteResultDeferred = async {
                if (userId == null) {
                    Result.success(null)
                } else {
                    // Favorites are read from the local cache only after a successful sync, capped
                    // at 30. A failed sync leaves favorites empty and reports its error.
                    favoriteRepository.syncFavorites(userId, null).map {
                        favoriteRepository.observeCachedFavorites(userId).first().take(30)
                    }
                }
            }

            val topicsResult = topicsResultDeferred.await()
            val historyResult = historyResultDeferred.await()
            val favoriteResult = favoriteResultDeferred.await()

            // Later writes win on a shared key: history overrides recommendations, and favorites
            // override both.
            val selectionMap = linkedMapOf<String, SleepAssistantSelectionUi>()
            val recommendSections = toHomeRecommendSections(
                topicsResult.getOrNull()?.topics.orEmpty()
            )
            recommendSections.forEach { section ->
                section.items.forEach { item ->
                    selectionMap[assistantStableKey(item)] = item.toSelectionUi()
                }
            }

            val recentItems = historyResult.getOrNull().orEmpty().map { dto ->
                val item = dto.toPlayableContentListItem()
                selectionMap[item.stableKey] = dto.toSelectionUi()
                item
            }
            val favoriteItems = favoriteResult.getOrNull().orEmpty().map { entity ->
                val item = entity.toPlayableContentListItem()
                selectionMap[item.stableKey] = entity.toSelectionUi()
                item
            }

            // Only the first failure is shown, checked in the order topics, history, favorites.
            // Data from the sources that succeeded is still displayed.
            val error = topicsResult.exceptionOrNull()
                ?: historyResult.exceptionOrNull()
                ?: favoriteResult.exceptionOrNull()

            _uiState.update {
                it.copy(
                    launchMode = mode,
                    recommendSections = recommendSections,
                    recentItems = recentItems,
                    favoriteItems = favoriteItems,
                    selectionMap = selectionMap,
                    isLoading = false,
                    hasListReady = true,
                    errorMessage = error?.let {
                        RequestErrorMessageResolver.resolve(
                            throwable = it,
                            fallback = "睡眠助手内容加载失败"
                        )
                    }
                )
            }
        }
    }

    private fun handlePlaySelection(
        selection: SleepAssistantSelectionUi?,
        audioParentContentType: Int?
    ) {
        viewModelScope.launch {
            // A missing selection or a non-positive content id is treated as unavailable.
            val contentId = selection?.recommendContentId?.takeIf { it > 0L }
            if (contentId == null) {
                _effect.emit(SleepAssistantUiEffect.ShowToast("当前音频暂不可用"))
                return@launch
            }
            try {
                when (selection.assistantKind) {
                    SleepAssistantContentKind.Mix -> {
                        // Target type 5 is a user-created mix and requires a logged-in user.
                        if (selection.recommendTargetType == 5) {
                            val session = userSessionManager.sessionFlow.first()
                            if (!session.isLoggedIn || session.userId <= 0L) {
                                _effect.emit(SleepAssistantUiEffect.NavigateToLogin)
                            } else {
                                mixPlaybackLauncher.launchUserMix(contentId)
                            }
                        } else {
                            mixPlaybackLauncher.launchPresetMix(contentId)
                        }
                    }

                    SleepAssistantContentKind.Meditation -> {
                        _effect.emit(SleepAssistantUiEffect.NavigateToMeditationDetail(contentId))
                    }

                    SleepAssistantContentKind.Story -> {
                        _effect.emit(SleepAssistantUiEffect.NavigateToStoryDetail(contentId))
                    }

                    SleepAssistantContentKind.Audio -> {
                        // The parent type decides which detail player handles a bare audio: 1 is
                        // meditation, 2 is story. Any other value cannot be played.
                        val parentType = when (audioParentContentType) {
                            1 -> ContentType.MEDITATION
                            2 -> ContentType.STORY
                            else -> null
                        }
                        if (parentType == null) {
                            _effect.emit(SleepAssistantUiEffect.ShowToast("当前音频暂不可用"))
                        } else {
                            contentPlaybackLauncher.launch(parentType, contentId)
                        }
                    }

                    // White noise has no launch path here and is reported as unavailable, the same
                    // as an unknown kind.
                    SleepAssistantContentKind.WhiteNoise, null -> {
                        _effect.emit(SleepAssistantUiEffect.ShowToast("当前音频暂不可用"))
                    }
                }
            } catch (t: Throwable) {
                // Any failure from the launchers ends in either a login redirect or a toast, never
                // a crash of this coroutine.
                val message = RequestErrorMessageResolver.resolve(
                    throwable = t,
                    fallback = "当前音频暂不可用"
                )
                // The login redirect depends on the resolver returning exactly this text for
                // session errors.
                if (message == "请重新登录") {
                    _effect.emit(SleepAssistantUiEffect.NavigateToLogin)
                } else {
                    _effect.emit(SleepAssistantUiEffect.ShowToast(message))
                }
            }
        }
    }

    private fun observeUserVipAccess() {
        viewModelScope.launch {
            // distinctUntilChanged keeps unrelated session updates from rewriting the state.
            userSessionManager.sessionFlow
                .map { it.isVip }
                .distinctUntilChanged()
                .collect { isVip ->
                    _uiState.update { it.copy(isVipUser = isVip) }
                }
        }
    }

    private fun observeCurrentPlayingState() {
        viewModelScope.launch {
            // Only changes to the derived playing snapshot reach the UI state, not every playback
            // tick.
            playback.state
                .map { snapshot -> snapshot.toPlayingSnapshot() }
                .distinctUntilChanged()
                .collect { playing ->
                    _uiState.update {
                        it.copy(
                            currentPlayingTargetType = playing.targetType,
                            currentPlayingAssetId = playing.targetId,
                            currentPlayingAssetType = playing.contentType,
                            isAnyPlaying = playing.isAnyPlaying
                        )
                    }
                }
        }
    }
}
