/*
 * Drives a sleep-assistant screen. On OnEnter it loads recommended topics, recent play history and
 * favorites in parallel. It turns them into section and list UI models and stores a
 * SleepAssistantSelectionUi for each one under a string key in selectionMap. Click events look up
 * that key to decide whether to launch a mix, start content playback, navigate or show a toast,
 * and one-off outcomes go out through the effect flow. Two collectors started in init keep the VIP
 * flag and the currently playing item in uiState current. The top-level mappers translate topic
 * DTOs, history DTOs and cached favorites into the shared target-type codes 1 to 6 declared at the
 * end.
 */
package com.jalvirix.rumian.feature.sleep.assistant

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.launcher.ContentPlaybackLauncher
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.core.database.entity.FavoriteCacheEntity
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.network.dto.AppTopicDto
import com.jalvirix.rumian.core.network.dto.AppTopicItemDto
import com.jalvirix.rumian.core.network.dto.PlayHistoryItemDto
import com.jalvirix.rumian.data.repository.favorite.FavoriteRepository
import com.jalvirix.rumian.data.repository.history.PlayHistoryRepository
import com.jalvirix.rumian.data.repository.home.HomeTopicRepository
import com.jalvirix.rumian.feature.home.HomeRecommendItemUi
import com.jalvirix.rumian.feature.home.HomeRecommendSectionUi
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
 * Screen state lives in one StateFlow and one-shot effects in a SharedFlow. Click handlers read
 * selections back from the current state, so a click only resolves to something playable after
 * loadAll has filled selectionMap.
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
     * With one extra buffer slot, a single emit does not suspend while a collector is busy. With
     * no collector at all, an emitted effect is dropped, because the flow has no replay.
     */
    private val _effect = MutableSharedFlow<SleepAssistantUiEffect>(extraBufferCapacity = 1)
    val effect: SharedFlow<SleepAssistantUiEffect> = _effect.asSharedFlow()

    /**
     * Both collectors run in viewModelScope for the ViewModel's whole lifetime, independent of any
     * loadAll call.
     */
    init {
        observeUserVipAccess()
        observeCurrentPlayingState()
    }

    /**
     * ClickRecommendMore and OnSearchClick are accepted here but do nothing.
     */
    fun onEvent(event: SleepAssistantUiEvent) {
        when (event) {
            is SleepAssistantUiEvent.OnEnter -> loadAll(event.mode)
            is SleepAssistantUiEvent.SelectCategory -> {
                // Only records the chosen category; no reload is started.
                _uiState.update { it.copy(selectedCategoryId = event.categoryId) }
            }

            is SleepAssistantUiEvent.ClickRecommendItem -> {
                // Recommend items are looked up by assistantStableKey, the same key loadAll wrote.
                // A missing entry gives null, which handlePlaySelection reports with the
                // unavailable toast.
                val selection = _uiState.value.selectionMap[event.item.assistantStableKey()]
                handlePlaySelection(
                    selection = selection,
                    audioParentContentType = event.item.parentContentType
                )
            }

            is SleepAssistantUiEvent.ClickListItem -> {
                // List rows carry their own recent_ or favorite_ stableKey, which loadAll also
                // used as the map key.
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

    /**
     * Each call launches its own coroutine, and the state written by the last one to finish is
     * what remains.
     */
    private fun loadAll(mode: SleepLaunchMode) {
        viewModelScope.launch {
            // hasListReady stays true if anything was already loaded, so the state can tell a
            // reload apart from a first load while isLoading is true.
            _uiState.update {
                it.copy(
                    mode = mode,
                    isLoading = true,
                    hasListReady = it.hasListReady ||
                            it.recommendSections.isNotEmpty() ||
                            it.recentItems.isNotEmpty() ||
                            it.favoriteItems.isNotEmpty(),
                    errorMessage = null
                )
            }

            // A user id of zero or below counts as signed out and becomes null. History and
            // favorites then come back as empty successes.
            val userId = userSessionManager.sessionFlow.first().userId.takeIf { it > 0L }
            val localTime = LocalTime.now()
            // Minutes since local midnight, e.g. 22:30 gives 22 * 60 + 30 = 1350. The weekday uses
            // ISO numbering, Monday 1 to Sunday 7.
            val minuteOfDay = localTime.hour * 60 + localTime.minute
            val weekday = LocalDate.now().dayOfWeek.value

            // The three requests run concurrently as children of this coroutine. Each returns a
            // Result, so one failing does not stop the other lists from being published.
            val topicsResultDeferred = async {
                homeTopicRepository.getHomeTopics(
                    localMinute = minuteOfDay,
                    weekday = weekday,
                    limit = 8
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
                    // Favorites are synced first, and then the first 30 rows of the local cache
                    // are read. If the sync fails, the Result carries that error and the cache is
                    // not read.
                    favoriteRepository.syncFavorites(userId, null).map {
                        favoriteRepository.observeCachedFavorites(userId).first().take(30)
                    }
                }
            }

            val topicsResult = topicsResultDeferred.await()
            val historyResult = historyResultDeferred.await()
            val favoriteResult = favoriteResultDeferred.await()

            // Insertion-ordered map from each item's key to its selection. Recommend, recent and
            // favorite keys use distinct prefixes, so one source cannot overwrite another; a
            // repeated key within one source keeps the later entry.
            val selectionMap = linkedMapOf<String, SleepAssistantSelectionUi>()
            val recommendSections = topicsResult.getOrNull()?.topics.orEmpty().toHomeRecommendSections()
            recommendSections.forEach { section ->
                section.items.forEach { item ->
                    selectionMap[item.assistantStableKey()] = item.toSelectionUi()
                }
            }

            // Failed or signed-out results become empty lists through getOrNull and orEmpty.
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

            // Only the first failure is reported, checked in the order topics, history, favorites.
            // Lists from the requests that succeeded are still published.
            val error = topicsResult.exceptionOrNull()
                ?: historyResult.exceptionOrNull()
                ?: favoriteResult.exceptionOrNull()

            _uiState.update {
                it.copy(
                    mode = mode,
                    recommendSections = recommendSections,
                    recentItems = recentItems,
                    favoriteItems = favoriteItems,
                    selectionMap = selectionMap,
                    isLoading = false,
                    hasListReady = true,
                    errorMessage = error?.let {
                        // Turns the throwable into user-facing text, with a default supplied for
                        // this screen.
                        RequestErrorMessageResolver.resolve(
                            throwable = it,
                            defaultMessage = "睡眠助手内容加载失败"
                        )
                    }
                )
            }
        }
    }

    /**
     * Resolves a stored selection into one action. A missing selection, or a content id of zero or
     * below, shows the unavailable toast. Otherwise the assistant kind chooses between launching a
     * mix, navigating to a detail screen and starting audio playback.
     */
    private fun handlePlaySelection(
        selection: SleepAssistantSelectionUi?,
        audioParentContentType: Int?
    ) {
        viewModelScope.launch {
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
                            // Any other Mix target type, i.e. 1 or 6 from
                            // toAssistantKindFromTargetType, is launched as a preset mix.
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
                        // Audio needs the parent type: 1 plays as MEDITATION and 2 as STORY.
                        // Recommend items pass parentContentType and list rows pass contentType,
                        // so a history row with contentType 2 plays as STORY.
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

                    // Neither white noise nor a null kind has a launch path here; both end in the
                    // unavailable toast.
                    SleepAssistantContentKind.WhiteNoise, null -> {
                        _effect.emit(SleepAssistantUiEffect.ShowToast("当前音频暂不可用"))
                    }
                }
            } catch (t: Throwable) {
                // Exceptions thrown by the launchers or by the session read become text. When that
                // text is exactly the re-login message, the user is sent to login instead of
                // seeing a toast.
                val message = RequestErrorMessageResolver.resolve(
                    throwable = t,
                    defaultMessage = "当前音频暂不可用"
                )
                if (message == "请重新登录") {
                    _effect.emit(SleepAssistantUiEffect.NavigateToLogin)
                } else {
                    _effect.emit(SleepAssistantUiEffect.ShowToast(message))
                }
            }
        }
    }

    /**
     * Only changes in the VIP flag reach uiState, so other session updates cause no state write.
     */
    private fun observeUserVipAccess() {
        viewModelScope.launch {
            userSessionManager.sessionFlow
                .map { it.isVip }
                .distinctUntilChanged()
                .collect { isVip ->
                    _uiState.update { it.copy(isVip = isVip) }
                }
        }
    }

    /**
     * Reduces playback state to a PlayingSnapshot in list codes and writes it only when it differs
     * from the previous snapshot.
     */
    private fun observeCurrentPlayingState() {
        viewModelScope.launch {
            playback.state
                .map { snapshot -> snapshot.toPlayingSnapshot() }
                .distinctUntilChanged()
                .collect { playing ->
                    _uiState.update {
                        it.copy(
                            currentPlayingTargetType = playing.targetType,
                            currentPlayingTargetId = playing.targetId,
                            currentPlayingContentType = playing.contentType,
                            isAnyPlaying = playing.isAnyPlaying
                        )
                    }
                }
        }
    }
}

/**
 * Drops topics with blank names and orders the rest by priority descending, then by sort ascending
 * with a missing sort last, then by topic id. For example, priority 5 comes before priority 3, and
 * of two priority-5 topics with sort 2 and sort null, the one with sort 2 comes first. Topics
 * whose items all fail to map are removed.
 */
internal fun List<AppTopicDto>.toHomeRecommendSections(): List<HomeRecommendSectionUi> {
    return filterNot { it.name.isNullOrBlank() }
        .sortedWith(
            compareByDescending<AppTopicDto> { it.priority ?: 0 }
                .thenBy { it.sort ?: Int.MAX_VALUE }
                .thenBy { it.topicId ?: it.id ?: Long.MAX_VALUE }
        )
        .mapNotNull { topic ->
            val items = topic.items.orEmpty()
                .mapNotNull { it.toHomeRecommendItem() }
                .sortedWith(
                    compareBy<HomeRecommendItemUi> { it.score?.toInt() ?: Int.MAX_VALUE }
                        .thenBy { it.recommendId }
                )
            // Items are ordered by score, which toHomeRecommendItem always fills from sort (a
            // missing sort becomes 0), then by recommendId.
            if (items.isEmpty()) return@mapNotNull null
            HomeRecommendSectionUi(
                sectionCode = "TOPIC_${topic.topicId ?: topic.id ?: 0L}",
                sectionTitle = topic.name.orEmpty(),
                items = items
            )
        }
}

/**
 * Maps a topic item onto the target-type codes. itemType 1 becomes 1 (mix); itemType 2 becomes 3
 * when contentType is 2 and 2 otherwise; itemType 3 becomes 4 (audio). Any other or missing
 * itemType, or a missing id, drops the item.
 */
private fun AppTopicItemDto.toHomeRecommendItem(): HomeRecommendItemUi? {
    val itemId = id ?: return null
    val rawType = itemType ?: return null
    val mappedContentType = when (rawType) {
        1 -> 1
        2 -> if (contentType == 2) 3 else 2
        3 -> 4
        else -> return null
    }
    // Only itemType 2 takes contentId, falling back to the item's own id. For example, itemType 2
    // with id 7 and contentId 40 yields contentId 40.
    val mappedContentId = if (rawType == 2) contentId ?: itemId else itemId
    // topicItemId is used when present, otherwise the item id.
    val stableRecommendId = topicItemId ?: itemId
    // Only itemType 3 keeps a parent type and parent id, which later pick the playback type and
    // the cover resource.
    val mappedParentType = if (rawType == 3) contentType else null
    val mappedParentContentId = if (rawType == 3) contentId else null
    // A blank or missing name falls back to a fixed title for the mapped type.
    val mappedTitle = name?.trim().takeUnless { it.isNullOrBlank() } ?: when (mappedContentType) {
        1 -> "组合音"
        2 -> "冥想"
        3 -> "睡前故事"
        4 -> "助眠音频"
        else -> "助眠内容"
    }
    val mappedSubTitle = when (mappedContentType) {
        1 -> "组合音"
        2 -> "冥想"
        3 -> "故事"
        4 -> if (contentType == 2) "故事音频" else "冥想音频"
        else -> null
    }
    return HomeRecommendItemUi(
        recommendId = stableRecommendId,
        contentType = mappedContentType,
        contentId = mappedContentId,
        parentContentType = mappedParentType,
        parentContentId = mappedParentContentId,
        title = mappedTitle,
        subTitle = mappedSubTitle,
        cover = image,
        isVip = accessType == 1,
        bizScene = "HOME_TOPIC",
        sourceType = sourceType,
        score = (sort ?: 0).toDouble()
    )
}

/**
 * Built from every identifying field, with 0 for missing parents. For example, recommendId 9,
 * contentType 4, contentId 12, parent type 1 and parent id 30 give recommend_9_4_12_1_30. loadAll
 * and ClickRecommendItem both call this function, so their keys match.
 */
fun HomeRecommendItemUi.assistantStableKey(): String {
    return "recommend_${recommendId}_${contentType}_${contentId}_${parentContentType ?: 0}_${parentContentId ?: 0L}"
}

/**
 * The mapped contentType doubles as the target type, which is why toHomeRecommendItem produces the
 * codes 1 to 4.
 */
private fun HomeRecommendItemUi.toSelectionUi(): SleepAssistantSelectionUi {
    val coverMeta = toCoverResourceMeta()
    return SleepAssistantSelectionUi(
        recommendId = recommendId,
        bizScene = bizScene,
        recommendTargetType = contentType,
        recommendContentId = contentId,
        assistantKind = contentType.toAssistantKindFromTargetType(),
        title = title,
        subtitle = subTitle ?: contentType.toHistoryDefaultSubtitle(),
        cover = cover,
        coverResourceType = coverMeta?.resourceType,
        coverResourceId = coverMeta?.resourceId,
        coverVersion = coverMeta?.version,
        audioUrl = audioUrl
    )
}

/**
 * The key includes historyId, so two records for the same target get separate keys.
 */
private fun PlayHistoryItemDto.toPlayableContentListItem(): PlayableContentListItemUi {
    return PlayableContentListItemUi(
        stableKey = "recent_${historyId}_${targetType}_${targetId ?: 0L}_${contentType ?: 0}",
        targetType = targetType,
        targetId = targetId,
        contentType = contentType,
        title = title?.trim().orEmpty().ifBlank { "未命名内容" },
        subtitle = buildHistorySubtitle(targetType, contentType, brief),
        coverUrl = cover?.trim().orEmpty(),
        colorHex = buildColor(targetType, contentType),
        backgroundColor = backgroundColor?.trim(),
        sound1IconCode = iconCode1?.trim(),
        sound2IconCode = iconCode2?.trim(),
        sound3IconCode = iconCode3?.trim(),
        sound1Name = soundName1?.trim(),
        sound2Name = soundName2?.trim(),
        sound3Name = soundName3?.trim()
    )
}

/**
 * Selections from history carry no recommend id, biz scene or audio URL. Blank titles and
 * subtitles fall back to fixed texts.
 */
private fun PlayHistoryItemDto.toSelectionUi(): SleepAssistantSelectionUi {
    val coverMeta = toCoverResourceMeta()
    return SleepAssistantSelectionUi(
        recommendId = null,
        bizScene = null,
        recommendTargetType = targetType,
        recommendContentId = targetId,
        assistantKind = targetType.toAssistantKindFromTargetType(),
        title = title?.trim().orEmpty().ifBlank { "最近播放" },
        subtitle = buildHistorySubtitle(targetType, contentType, brief)
            .ifBlank { targetType.toHistoryDefaultSubtitle() },
        cover = cover,
        coverResourceType = coverMeta?.resourceType,
        coverResourceId = coverMeta?.resourceId,
        coverVersion = coverMeta?.version,
        audioUrl = null
    )
}

/**
 * Same shape as the history row, but keyed by favoriteId under a favorite_ prefix.
 */
private fun FavoriteCacheEntity.toPlayableContentListItem(): PlayableContentListItemUi {
    return PlayableContentListItemUi(
        stableKey = "favorite_${favoriteId}_${targetType}_${targetId}_${contentType ?: 0}",
        targetType = targetType,
        targetId = targetId,
        contentType = contentType,
        title = title?.trim().orEmpty().ifBlank { "未命名内容" },
        subtitle = buildHistorySubtitle(targetType, contentType, brief),
        coverUrl = cover?.trim().orEmpty(),
        colorHex = buildColor(targetType, contentType),
        backgroundColor = backgroundColor?.trim(),
        sound1IconCode = iconCode1?.trim(),
        sound2IconCode = iconCode2?.trim(),
        sound3IconCode = iconCode3?.trim(),
        sound1Name = soundName1?.trim(),
        sound2Name = soundName2?.trim(),
        sound3Name = soundName3?.trim()
    )
}

private fun FavoriteCacheEntity.toSelectionUi(): SleepAssistantSelectionUi {
    val coverMeta = toCoverResourceMeta()
    return SleepAssistantSelectionUi(
        recommendId = null,
        bizScene = null,
        recommendTargetType = targetType,
        recommendContentId = targetId,
        assistantKind = targetType.toAssistantKindFromTargetType(),
        title = title?.trim().orEmpty().ifBlank { "喜欢内容" },
        subtitle = buildHistorySubtitle(targetType, contentType, brief)
            .ifBlank { targetType.toHistoryDefaultSubtitle() },
        cover = cover,
        coverResourceType = coverMeta?.resourceType,
        coverResourceId = coverMeta?.resourceId,
        coverVersion = coverMeta?.version,
        audioUrl = null
    )
}

/**
 * Story and meditation collections get a fixed label. Audio uses the trimmed brief, replaced by a
 * fixed label when it is blank and contentType is 1 or 2. Types 1, 5 and 6 get an empty string,
 * which the selection builders then replace with toHistoryDefaultSubtitle.
 */
private fun buildHistorySubtitle(
    targetType: Int,
    contentType: Int?,
    brief: String?
): String {
    val normalizedBrief = brief?.trim().orEmpty()
    return when (targetType) {
        TARGET_TYPE_STORY -> "故事合集"
        TARGET_TYPE_MEDITATION -> "冥想合集"
        TARGET_TYPE_AUDIO -> when (contentType) {
            1 -> normalizedBrief.ifBlank { "冥想合集" }
            2 -> normalizedBrief.ifBlank { "故事合集" }
            else -> normalizedBrief
        }
        TARGET_TYPE_COMBINATION_SOUND -> ""
        TARGET_TYPE_USER_COMBINATION_SOUND,
        TARGET_TYPE_TEMP_SOUND_MIX -> ""
        else -> normalizedBrief
    }
}

/**
 * Each target type gets a fixed colour, with audio split by contentType 1 and 2. Types 5 and 6
 * share one value, and unknown types reuse the value of type 1.
 */
private fun buildColor(targetType: Int, contentType: Int?): String {
    return when (targetType) {
        TARGET_TYPE_COMBINATION_SOUND -> "#7F8A88"
        TARGET_TYPE_MEDITATION -> "#8B7AA8"
        TARGET_TYPE_STORY -> "#5F7C99"
        TARGET_TYPE_AUDIO -> when (contentType) {
            1 -> "#A57B5B"
            2 -> "#4F6B7A"
            else -> "#7F8A88"
        }
        TARGET_TYPE_USER_COMBINATION_SOUND,
        TARGET_TYPE_TEMP_SOUND_MIX -> "#6FA3FF"
        else -> "#7F8A88"
    }
}

/**
 * Types 1, 5 and 6 map to Mix. Anything unknown, including null, is treated as Audio, which
 * handlePlaySelection then resolves through the parent content type.
 */
private fun Int?.toAssistantKindFromTargetType(): SleepAssistantContentKind {
    return when (this) {
        TARGET_TYPE_COMBINATION_SOUND -> SleepAssistantContentKind.Mix
        TARGET_TYPE_MEDITATION -> SleepAssistantContentKind.Meditation
        TARGET_TYPE_STORY -> SleepAssistantContentKind.Story
        TARGET_TYPE_USER_COMBINATION_SOUND,
        TARGET_TYPE_TEMP_SOUND_MIX -> SleepAssistantContentKind.Mix
        TARGET_TYPE_AUDIO -> SleepAssistantContentKind.Audio
        else -> SleepAssistantContentKind.Audio
    }
}

/**
 * Used when a built subtitle is blank or missing.
 */
private fun Int?.toHistoryDefaultSubtitle(): String {
    return when (this) {
        TARGET_TYPE_COMBINATION_SOUND -> "组合音"
        TARGET_TYPE_MEDITATION -> "冥想"
        TARGET_TYPE_STORY -> "故事"
        TARGET_TYPE_AUDIO -> "助眠音频"
        TARGET_TYPE_USER_COMBINATION_SOUND -> "我的组合"
        TARGET_TYPE_TEMP_SOUND_MIX -> "自由组合"
        else -> "助眠内容"
    }
}

/**
 * Audio items (type 4) take the parent's id for the cover; types 1 to 3 use their own content id.
 * A missing or non-positive id gives null, e.g. type 4 with no parentContentId becomes 0 and so
 * null.
 */
private fun HomeRecommendItemUi.toCoverResourceMeta(): CoverResourceMeta? {
    val resourceId = when (contentType) {
        1, 2, 3 -> contentId
        4 -> parentContentId ?: 0L
        else -> 0L
    }.takeIf { it > 0L } ?: return null
    // Type 1 uses the combination cover; types 2 to 4 share the content cover type.
    val resourceType = when (contentType) {
        1 -> "combination_cover"
        2, 3, 4 -> "content_cover"
        else -> return null
    }
    return CoverResourceMeta(
        resourceType = resourceType,
        resourceId = resourceId
    )
}

private fun PlayHistoryItemDto.toCoverResourceMeta(): CoverResourceMeta? {
    return buildListCoverResourceMeta(
        targetType = targetType,
        targetId = targetId
    )
}

private fun FavoriteCacheEntity.toCoverResourceMeta(): CoverResourceMeta? {
    return buildListCoverResourceMeta(
        targetType = targetType,
        targetId = targetId
    )
}

/**
 * Only target types 1 to 3 with a positive id get a cover resource. Types 4 to 6 and any other
 * type return null.
 */
private fun buildListCoverResourceMeta(
    targetType: Int,
    targetId: Long?
): CoverResourceMeta? {
    val resourceId = targetId?.takeIf { it > 0L } ?: return null
    return when (targetType) {
        1 -> CoverResourceMeta(
            resourceType = "combination_cover",
            resourceId = resourceId
        )
        2, 3 -> CoverResourceMeta(
            resourceType = "content_cover",
            resourceId = resourceId
        )
        else -> null
    }
}

/**
 * Translates what the player is doing into list codes. Meditation or story playback becomes target
 * type 4 with contentType 1 or 2, matching how audio rows are coded. A preset mix keeps its own
 * target type. Anything else leaves the ids null but still passes isAnyPlaying.
 */
internal fun PlaybackUiState.toPlayingSnapshot(): PlayingSnapshot {
    return when {
        contentType == ContentType.MEDITATION && contentId != null -> PlayingSnapshot(
            targetType = TARGET_TYPE_AUDIO,
            targetId = contentId,
            contentType = 1,
            isAnyPlaying = isAnyPlaying
        )
        contentType == ContentType.STORY && contentId != null -> PlayingSnapshot(
            targetType = TARGET_TYPE_AUDIO,
            targetId = contentId,
            contentType = 2,
            isAnyPlaying = isAnyPlaying
        )
        // Content playback is checked first, so when both a content id and a mix are set, the
        // content wins.
        presetMixId != null && presetMixTargetType != null -> PlayingSnapshot(
            targetType = presetMixTargetType,
            targetId = presetMixId,
            contentType = null,
            isAnyPlaying = isAnyPlaying
        )
        else -> PlayingSnapshot(
            targetType = null,
            targetId = null,
            contentType = null,
            isAnyPlaying = isAnyPlaying
        )
    }
}

/**
 * Target-type codes shared by list rows, selections and playing snapshots. handlePlaySelection
 * compares against 5 as a literal, so both must change together.
 */
private const val TARGET_TYPE_COMBINATION_SOUND = 1
private const val TARGET_TYPE_MEDITATION = 2
private const val TARGET_TYPE_STORY = 3
private const val TARGET_TYPE_AUDIO = 4
private const val TARGET_TYPE_USER_COMBINATION_SOUND = 5
private const val TARGET_TYPE_TEMP_SOUND_MIX = 6
