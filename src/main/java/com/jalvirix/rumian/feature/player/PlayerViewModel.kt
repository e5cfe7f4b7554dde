/*
 * Backs the player screen by layering screen-only state (favourite, save-combination dialog,
 * playlist sheet, background-sound picker, active sheet) on top of the playback manager's own
 * state and timer flows. onEnter records the entry as entryType and entryId, binds a queue
 * context, then either starts playback for that entry or keeps what is already playing, and
 * finally loads favourite status. Next, previous and tapping a queue item re-point entryType and
 * entryId at the new queue item, so favourite and add-to-playlist follow what plays. Observers for
 * favourite status and cached playlists, and a debounced free-mix status check, are each held as a
 * Job that is cancelled before it is replaced. Toasts and login navigation leave through the
 * effect SharedFlow.
 */
package com.jalvirix.rumian.feature.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.alarm.TimerUiState
import com.jalvirix.rumian.capability.playback.cache.MediaCacheManager
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.MixTrackRecipe
import com.jalvirix.rumian.capability.playback.model.PlayMode
import com.jalvirix.rumian.capability.playback.model.PlaybackQueueItem
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.capability.playback.session.PlaybackSessionController
import com.jalvirix.rumian.capability.playback.usecase.ContentBackgroundSoundPreparer
import com.jalvirix.rumian.capability.playback.usecase.MixSettingsResetScope
import com.jalvirix.rumian.capability.playback.usecase.ResetMixSettingsUseCase
import com.jalvirix.rumian.core.database.dao.AudioDao
import com.jalvirix.rumian.core.database.dao.CombinationSoundDao
import com.jalvirix.rumian.core.database.dao.SoundDao
import com.jalvirix.rumian.core.database.entity.AudioEntity
import com.jalvirix.rumian.core.database.entity.CombinationSoundEntity
import com.jalvirix.rumian.core.database.entity.PlaylistCacheEntity
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.network.dto.ResourcePlayInfoDto
import com.jalvirix.rumian.core.network.dto.SaveUserCombinationBody
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.data.repository.content.CombinationSoundRepository
import com.jalvirix.rumian.data.repository.content.ContentCollectionRepository
import com.jalvirix.rumian.data.repository.content.PlaybackResourceRepository
import com.jalvirix.rumian.data.repository.content.SleepBackgroundSoundRepository
import com.jalvirix.rumian.data.repository.content.SoundSyncRepository
import com.jalvirix.rumian.data.repository.content.UserCombinationSoundRepository
import com.jalvirix.rumian.data.repository.favorite.FavoriteRepository
import com.jalvirix.rumian.data.repository.playlist.PlaylistRepository
import com.jalvirix.rumian.feature.player.model.PlayerSheet
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Injected by Hilt. Playback changes go through the playback manager, the session controller, the
 * mix launcher, the background-sound preparer and the reset use case. The StateFlows declared here
 * only hold what the screen shows around that playback. Nearly every public action launches in
 * viewModelScope and returns at once, so callers cannot assume the action has finished when the
 * call returns.
 */
@HiltViewModel
class PlayerViewModel @Inject constructor(
    internal val playback: AudioPlaybackManager,
    private val sessionController: PlaybackSessionController,
    private val combinationDao: CombinationSoundDao,
    private val soundDao: SoundDao,
    internal val audioDao: AudioDao,
    internal val contentCollectionRepository: ContentCollectionRepository,
    internal val mediaCacheManager: MediaCacheManager,
    internal val playbackResourceRepository: PlaybackResourceRepository,
    private val sleepBackgroundSoundRepository: SleepBackgroundSoundRepository,
    private val soundSyncRepository: SoundSyncRepository,
    private val favoriteRepository: FavoriteRepository,
    private val userCombinationSoundRepository: UserCombinationSoundRepository,
    private val playlistRepository: PlaylistRepository,
    private val userSessionManager: UserSessionManager,
    private val combinationSoundRepository: CombinationSoundRepository,
    private val mixPlaybackLauncher: MixPlaybackLauncher,
    private val contentBackgroundSoundPreparer: ContentBackgroundSoundPreparer,
    private val resetMixSettingsUseCase: ResetMixSettingsUseCase
) : ViewModel() {

    /**
     * This is the playback manager's own flow, not a copy. Every branch below decides from a
     * state.value snapshot taken at the moment it runs, so a decision can act on a snapshot that
     * has already changed.
     */
    val state: StateFlow<PlaybackUiState> = playback.state
    /**
     * Passed straight through from the playback manager; timer calls further down act on the
     * manager directly.
     */
    val timerState: StateFlow<TimerUiState> = playback.timerState

    /**
     * Written from four places: the favourite-status observer, the free-mix status query, the
     * optimistic flip in toggleFavorite and a successful save. Whichever write lands last is what
     * the screen shows.
     */
    internal val _isFavorited = MutableStateFlow(false)
    val isFavorited = _isFavorited.asStateFlow()

    /**
     * True while a status query is in flight. For a free mix it is also true during the 350 ms
     * debounce before that query starts.
     */
    private val _favoriteSyncing = MutableStateFlow(false)
    val favoriteSyncing = _favoriteSyncing.asStateFlow()

    /**
     * Re-entry guard for toggleFavorite: a second tap while this is true returns without doing
     * anything.
     */
    private val _favoriteSubmitting = MutableStateFlow(false)
    val favoriteSubmitting = _favoriteSubmitting.asStateFlow()

    /**
     * Inline error for favourite and save flows. Each new request clears it before it starts.
     */
    private val _favoriteErrorMessage = MutableStateFlow<String?>(null)
    val favoriteErrorMessage = _favoriteErrorMessage.asStateFlow()

    /**
     * Shown when favourite is tapped on a free mix that is not favourited or has no known saved
     * combination id. Saving closes it.
     */
    private val _showSaveCombinationDialog = MutableStateFlow(false)
    val showSaveCombinationDialog = _showSaveCombinationDialog.asStateFlow()

    private val _saveCombinationLoading = MutableStateFlow(false)
    val saveCombinationLoading = _saveCombinationLoading.asStateFlow()

    /**
     * True only when the playlist list is empty at load time. When the list already has rows, the
     * refreshing flag below is raised instead.
     */
    private val _playlistSheetLoading = MutableStateFlow(false)
    val playlistSheetLoading = _playlistSheetLoading.asStateFlow()

    private val _playlistSheetRefreshing = MutableStateFlow(false)
    val playlistSheetRefreshing = _playlistSheetRefreshing.asStateFlow()

    /**
     * Id of the playlist an add is running for. While it is non-null, addCurrentToPlaylist ignores
     * further taps.
     */
    private val _playlistSubmittingId = MutableStateFlow<Long?>(null)
    val playlistSubmittingId = _playlistSubmittingId.asStateFlow()

    /**
     * Filled only by the cached-playlist observer. The paged network load does not write it.
     */
    internal val _playlistChoices = MutableStateFlow<List<PlaylistChoiceUi>>(emptyList())
    val playlistChoices = _playlistChoices.asStateFlow()

    /**
     * Draft text of the create-playlist dialog. It is cleared on dismiss and after a playlist is
     * created.
     */
    private val _createPlaylistName = MutableStateFlow("")
    val createPlaylistName = _createPlaylistName.asStateFlow()

    /**
     * Server id of the saved user combination whose recipe matches the current free mix. It is set
     * to null on entry, after any volume or speed edit, and while logged out, so it never points
     * at an older recipe.
     */
    private val _currentFreeMixCombinationId = MutableStateFlow<Long?>(null)
    val currentFreeMixCombinationId = _currentFreeMixCombinationId.asStateFlow()
    /**
     * Only one sheet is open at a time; setting a sheet replaces whatever was open.
     */
    private val _activeSheet = MutableStateFlow<PlayerSheet>(PlayerSheet.None)
    val activeSheet = _activeSheet.asStateFlow()
    val meditationBackgroundContinueMinutes: StateFlow<Int?> = playback.meditationBackgroundContinueMinutes

    /**
     * Background sounds the current user may pick under meditation or story content, already
     * filtered by enabled state and VIP access.
     */
    private val _meditationBackgroundSounds = MutableStateFlow<List<MeditationBackgroundSoundUi>>(emptyList())
    val meditationBackgroundSounds = _meditationBackgroundSounds.asStateFlow()

    /**
     * Used both as the list-loading flag and as the busy flag while a selection is applied.
     * loadMeditationBackgroundSounds returns early while it is true.
     */
    private val _meditationBackgroundLoading = MutableStateFlow(false)
    val meditationBackgroundLoading = _meditationBackgroundLoading.asStateFlow()

    /**
     * Selected background sound id; null means no background sound.
     */
    private val _selectedMeditationBackgroundId = MutableStateFlow<Long?>(null)
    val selectedMeditationBackgroundId = _selectedMeditationBackgroundId.asStateFlow()

    /**
     * Created with no replay and no extra buffer. emit suspends until every current collector has
     * taken the value, and with no collector the value is dropped. Effects sent while the screen
     * is not collecting are therefore lost.
     */
    internal val _effect = MutableSharedFlow<PlayerUiEffect>()
    val effect = _effect.asSharedFlow()

    /**
     * entryType and entryId are the target for favourite, add-to-playlist and the single-item
     * queue. They are set by onEnter and setEntry; before onEnter they are 0 and blank, so both
     * targets resolve to null.
     */
    private var entryId: Long = 0L
    private var entryType = ""
    /**
     * observingPlaylistUserId records which user the running playlist observer belongs to, so a
     * repeat open for the same user keeps the existing observer.
     */
    private var observePlaylistChoicesJob: Job? = null
    private var observingPlaylistUserId: Long? = null
    private var observeFavoriteStatusJob: Job? = null
    /**
     * Pending debounced free-mix status check. Cancelling it drops a stale check before it can
     * overwrite _isFavorited.
     */
    private var freeMixStatusRefreshJob: Job? = null
    /**
     * Cleared to null after a mix launches successfully; otherwise it mirrors the last distinct
     * error from the playback state.
     */
    internal var lastPlaybackErrorMessage: String? = null
    /**
     * Last toast sent through emitActionError, used to suppress an identical repeat. Each new user
     * action resets it to null so its own error can show again.
     */
    private var lastActionErrorMessage: String? = null

    companion object {
        /**
         * Favourite target types sent to the favourite repository: 1 for a preset combination, 4
         * for an audio, 5 for a user combination.
         */
        private const val TARGET_TYPE_COMBINATION_SOUND = 1
        private const val TARGET_TYPE_AUDIO = 4
        private const val TARGET_TYPE_USER_COMBINATION_SOUND = 5
        /**
         * Speed bounds for normalizeRecipeSpeed; every speed that is saved or applied from this
         * class is clamped to them.
         */
        private const val MIN_SPEED = 0.5f
        private const val MAX_SPEED = 1.5f
        /**
         * Content sub-type that goes with target type 4, so the favourite repository can tell
         * meditation audio from story audio.
         */
        private const val AUDIO_CONTENT_TYPE_MEDITATION = 1
        private const val AUDIO_CONTENT_TYPE_STORY = 2
        /**
         * Volume used when a picked background sound starts, on the player's 0 to 1 scale.
         */
        private const val DEFAULT_MEDITATION_BACKGROUND_VOLUME = 0.55f
        private const val DEFAULT_PREVIEW_SECONDS = 30
        private const val MAX_PREVIEW_SECONDS = 300
        private const val MSG_CONTENT_UNAVAILABLE = "当前音频暂不可用"
    }

    /**
     * The error observer starts with the ViewModel and runs until viewModelScope is cancelled.
     */
    init {
        observePlaybackErrors()
    }

    // Tracks the latest distinct playback error reported by the playback state.
    private fun observePlaybackErrors() {
        viewModelScope.launch {
            state.map { it.errorMessage }
                .distinctUntilChanged()
                .collect { message -> lastPlaybackErrorMessage = message }
        }
    }

    /**
     * Cancels the debounced free-mix check too: a check landing after this point would overwrite
     * _isFavorited with the answer for a different target. collectLatest writes every emitted
     * value straight into _isFavorited.
     */
    private fun startObserveFavoriteStatus(
        userId: Long,
        targetType: Int,
        targetId: Long
    ) {
        freeMixStatusRefreshJob?.cancel()
        observeFavoriteStatusJob?.cancel()
        observeFavoriteStatusJob = viewModelScope.launch {
            favoriteRepository.observeFavoriteStatus(userId, targetType, targetId)
                .collectLatest { favorited -> _isFavorited.value = favorited }
        }
    }

    /**
     * Keeps one observer per user. Calling this again for the same user while the job is active
     * does nothing; another user, or a finished job, restarts it.
     */
    private fun startObservePlaylistChoices(userId: Long) {
        if (
            observingPlaylistUserId == userId &&
            observePlaylistChoicesJob?.isActive == true
        ) {
            return
        }
        observePlaylistChoicesJob?.cancel()
        observingPlaylistUserId = userId
        observePlaylistChoicesJob = viewModelScope.launch {
            playlistRepository.observeCachedPlaylists(userId)
                .collectLatest { playlists ->
                    _playlistChoices.value = playlists.map { it.toPlaylistChoiceUi() }
                }
        }
    }

    /**
     * A null or blank name becomes the default playlist name, cover text is trimmed to empty
     * rather than null, and a null item count shows as 0.
     */
    internal fun PlaylistCacheEntity.toPlaylistChoiceUi(): PlaylistChoiceUi {
        val normalizedName = name?.trim().orEmpty().ifBlank { "未命名播单" }
        return PlaylistChoiceUi(
            id = playlistId,
            name = normalizedName,
            coverUrl = cover?.trim().orEmpty(),
            coverResourceType = coverResourceType?.trim(),
            coverResourceId = coverResourceId,
            coverVersion = coverVersion,
            itemCount = itemCount ?: 0
        )
    }

    /**
     * Blank messages are ignored, and a message equal to the previous one is dropped. For example,
     * two failed adds with the same text toast once, unless the action in between reset
     * lastActionErrorMessage.
     */
    private suspend fun emitActionError(message: String) {
        val normalized = message.trim()
        if (normalized.isBlank()) return
        if (normalized == lastActionErrorMessage) return
        lastActionErrorMessage = normalized
        _effect.emit(PlayerUiEffect.ShowToast(normalized))
    }

    /**
     * The resolver turns the throwable into display text. If that text equals the relogin message,
     * the screen is sent to login instead of showing a toast. Unlike emitActionError, repeats are
     * not suppressed.
     */
    internal suspend fun emitResolvedError(
        throwable: Throwable,
        defaultMessage: String = "当前音频暂不可用"
    ) {
        val message = RequestErrorMessageResolver.resolve(throwable, defaultMessage)
        if (message == "请重新登录") {
            _effect.emit(PlayerUiEffect.NavigateToLogin)
        } else {
            _effect.emit(PlayerUiEffect.ShowToast(message))
        }
    }

    /**
     * Always a toast, never login navigation, whatever the cause.
     */
    internal suspend fun emitContentUnavailable() {
        _effect.emit(PlayerUiEffect.ShowToast("当前音频暂不可用"))
    }

    fun showSheet(sheet: PlayerSheet) {
        _activeSheet.value = sheet
    }

    fun dismissSheet() {
        _activeSheet.value = PlayerSheet.None
    }

    /**
     * Entry point when the screen opens for a type and id, optionally from a playlist at a start
     * index. The type strings are meditation, story, free_mix, mix and user_mix; any other value
     * neither plays nor supports favourite or playlist.
     */
    fun onEnter(
        type: String,
        id: Long,
        playlistId: Long? = null,
        startIndex: Int? = null
    ) {
        // The entry is recorded before the coroutine starts, so favourite and playlist calls made
        // right after onEnter already target the new entry. The free-mix combination id is cleared
        // so an earlier free mix's id cannot be reused.
        entryType = type
        entryId = id
        _currentFreeMixCombinationId.value = null
        viewModelScope.launch {
            var currentState = state.value
            // When the same meditation or story is already playing as a preview, the queue context
            // is left as it is and only the checks below run.
            val isCurrentContentPreview =
                when (type) {
                    "meditation" -> currentState.contentType == ContentType.MEDITATION &&
                        currentState.contentId == id

                    "story" -> currentState.contentType == ContentType.STORY &&
                        currentState.contentId == id

                    else -> false
                } && currentState.isContentPreviewActive

            if (!isCurrentContentPreview) {
                // Binding can replace the queue and index, so the state is read again right after
                // it.
                bindPlaylistContextIfNeeded(playlistIdFromNav = playlistId, playlistIndexFromNav = startIndex)
            }
            // 绑定播单后重新读取播放状态
            currentState = state.value
            // 判断当前正在播放的内容是否与进入的内容一致
            val isSameType = when (type) {
                // meditation 和 story 需要与播放类型一致并且 ID 一致
                "meditation" -> currentState.contentType == ContentType.MEDITATION && currentState.contentId == id
                "story" -> currentState.contentType == ContentType.STORY && currentState.contentId == id
                // 纯白噪类型：当前播放无内容、无播单，且有白噪在播
                "free_mix" -> currentState.contentType == null && currentState.presetMixId == null && currentState.whiteNoises.isNotEmpty()
                // mix 类型：当前播放的是播单，且播单 ID 一致、目标类型为 1
                "mix" -> currentState.contentType == null && currentState.presetMixId == id && currentState.presetMixTargetType == TARGET_TYPE_COMBINATION_SOUND
                // user_mix 类型：当前播放的是播单，且播单 ID 一致、目标类型为 5
                "user_mix" -> currentState.contentType == null && currentState.presetMixId == id && currentState.presetMixTargetType == TARGET_TYPE_USER_COMBINATION_SOUND
                else -> false
            }
            // 如果已在播放且类型一致，跳过初始化
            if (!isSameType) {
                // playByType launches its own coroutine, so loadFavoriteStatus can run before the
                // new playback has finished starting. It resolves its target from entryType and
                // entryId, not from the playback state.
                playByType(type, id)
                // 播放后加载收藏状态
                loadFavoriteStatus()
                return@launch
            }
            // 类型一致时，根据内容类型决定是否初始化 UI 状态
            when (type) {
                "meditation", "story" -> {
                    // When the same content is already playing normally, the picker adopts the
                    // background sound already in use. During a preview the previous selection is
                    // kept.
                    if (!currentState.isContentPreviewActive) {
                        _selectedMeditationBackgroundId.value =
                            playback.getBackgroundWhiteNoiseId()
                    }
                }
            }
            loadFavoriteStatus()
        }
    }

    /**
     * Each branch launches its own coroutine. An unknown type starts nothing.
     */
    private fun playByType(type: String, id: Long) {
        when (type) {
            "meditation" -> enterContent(ContentType.MEDITATION, id)
            "free_mix" -> enterFreeMix()
            "user_mix" -> enterUserMix(id)
            "mix" -> enterMix(id)
            "story" -> enterContent(ContentType.STORY, id)
        }
    }

    /**
     * Tries queue sources in a fixed order and stops at the first that yields items: the
     * navigation playlist (only when logged in and the id is positive), the audio's content
     * collection, the mix's category, and finally a one-item queue built from the current state.
     */
    private suspend fun bindPlaylistContextIfNeeded(playlistIdFromNav: Long?, playlistIndexFromNav: Int?) {
        // The session is read only when the navigation gave a positive playlist id; otherwise the
        // playlist step is skipped without touching the session.
        val session = if (playlistIdFromNav != null && playlistIdFromNav > 0L) {
            userSessionManager.sessionFlow.first()
        } else {
            null
        }
        val playlistDetail = if (session != null && session.isLoggedIn && session.userId > 0L) {
            // session is non-null only when playlistIdFromNav passed the checks above, so the !!
            // holds here. A failed detail request gives null and falls through to the other
            // sources.
            playlistRepository.getPlaylistDetail(session.userId, playlistIdFromNav!!).getOrNull()
        } else {
            null
        }
        if (playlistDetail != null) {
            // Item types map as 1 to a preset mix, 2 to a user mix and 3 to content, whose content
            // type must be 1 (meditation) or 2 (story). Any other item is dropped, and blank
            // titles get a default.
            val queue = playlistDetail.items.orEmpty().mapNotNull { item ->
                val title = item.title?.trim().orEmpty().ifBlank { "未命名内容" }
                val description = item.brief?.trim().orEmpty()
                val coverUrl = item.cover?.trim().orEmpty()
                when (item.itemType) {
                    1 -> PlaybackQueueItem.PresetMix(
                        mixId = item.itemId,
                        title = title,
                        subtitle = description,
                        coverUrl = coverUrl
                    )
                    2 -> PlaybackQueueItem.UserMix(
                        mixId = item.itemId,
                        title = title,
                        subtitle = description,
                        coverUrl = coverUrl
                    )
                    3 -> {
                        val contentType = when (item.contentType) {
                            1 -> ContentType.MEDITATION
                            2 -> ContentType.STORY
                            else -> null
                        } ?: return@mapNotNull null
                        PlaybackQueueItem.Content(
                            audioId = item.itemId,
                            contentType = contentType,
                            durationSec = item.durationSec,
                            title = title,
                            subtitle = description,
                            coverUrl = coverUrl
                        )
                    }
                    else -> null
                }
            }
            if (queue.isNotEmpty()) {
                // The start index counts positions in the filtered queue, so dropped items shift
                // it. It is clamped to the queue: for 5 items, 7 becomes 4, -1 becomes 0, and null
                // becomes 0.
                val idx = (playlistIndexFromNav ?: 0).coerceIn(0, queue.lastIndex)
                playback.updateQueueContext(
                    playlistId = playlistIdFromNav,
                    playlistName = playlistDetail.name?.trim().orEmpty().ifBlank { "我的播单" },
                    items = queue,
                    currentIndex = idx
                )
                return
            }
        }
        // Reached when there is no navigation playlist, the detail failed, or every item was
        // dropped.
        val contentBuild = buildContentCollectionQueue()
        if (contentBuild != null) {
            playback.updateQueueContext(
                playlistId = null,
                playlistName = contentBuild.playlistName,
                items = contentBuild.items,
                currentIndex = contentBuild.currentIndex
            )
            return
        }
        val mixBuild = buildMixCategoryQueue()
        if (mixBuild != null) {
            playback.updateQueueContext(
                playlistId = null,
                playlistName = mixBuild.playlistName,
                items = mixBuild.items,
                currentIndex = mixBuild.currentIndex
            )
            return
        }
        // Last resort: a single item describing what the current state plays, at index 0.
        playback.updateQueueContext(
            playlistId = null,
            playlistName = null,
            items = listOf(buildSingleQueueItem()),
            currentIndex = 0
        )
    }

    /**
     * Builds a queue of every audio that shares the entry audio's collection and mentor. It
     * returns null for non-content entries, unknown audio, a non-positive collection id or no
     * siblings.
     */
    private suspend fun buildContentCollectionQueue(): CollectionQueueResult? {
        // Numeric content type code as stored in the audio table: 1 = meditation, 2 = story
        val contentTypeCode = when (entryType) {
            "meditation" -> 1
            "story" -> 2
            else -> return null
        }
        // Only codes 1 and 2 get past the when above, so anything that is not a story is
        // meditation here.
        val contentType = if (contentTypeCode == 2) ContentType.STORY else ContentType.MEDITATION
        // Reads the local audio table only; an audio not stored locally gives null, and the caller
        // moves on to the mix-category source.
        val entry = audioDao.getByIdOnce(entryId) ?: return null
        val collectionId = entry.contentId
        if (collectionId <= 0L) return null

        // first() takes one snapshot of the observed list, so later table changes do not rebuild
        // this queue.
        val queueEntries = audioDao
            .observeByContentAndMentor(
                contentType = contentTypeCode,
                contentId = collectionId,
                mentorId = entry.mentorId
            )
            .first()
        if (queueEntries.isEmpty()) return null

        // Falls back to a default collection name when the repository has no row or the name is
        // blank.
        val playlistName = if (contentType == ContentType.MEDITATION) {
            contentCollectionRepository.getMeditationById(collectionId)?.name?.trim()
                .orEmpty()
                .ifBlank { "冥想合集" }
        } else {
            contentCollectionRepository.getStoryById(collectionId)?.name?.trim()
                .orEmpty()
                .ifBlank { "故事合集" }
        }
        val typeText = if (contentType == ContentType.MEDITATION) "冥想音频" else if (contentType == ContentType.STORY) "故事音频" else "音频"
        // Audios with a positive sort come first in ascending order; all others follow, ordered by
        // sort with nulls first, then by id. For example A(sort 3), B(null), C(1), D(0) becomes C,
        // A, B, D.
        val items = queueEntries
            .sortedWith(
                compareBy<AudioEntity> { if ((it.sort ?: 0) > 0) 0 else 1 }
                    .thenBy { it.sort }
                    .thenBy { it.id }
            )
            .map { audio ->
                PlaybackQueueItem.Content(
                    audioId = audio.id,
                    contentType = contentType,
                    durationSec = audio.duration,
                    title = audio.title?.trim().orEmpty().ifBlank { "未命名音频" },
                    subtitle = buildCollectionItemSubtitle(
                        typeText = listOfNotNull(
                            audio.mentorName?.takeIf { it.isNotBlank() },
                            typeText
                        ).joinToString(" · "),
                        durationSec = audio.duration
                    ),
                    coverUrl = ""
                )
            }
        // An entry missing from the sorted list starts the queue at index 0.
        val currentIndex = items.indexOfFirst { it.audioId == entryId }
            .coerceAtLeast(0)
        return CollectionQueueResult(
            playlistName = playlistName,
            items = items,
            currentIndex = currentIndex
        )
    }

    /**
     * Describes whatever is playing as one queue item, using titles from the state and the entry
     * type to pick defaults.
     */
    private fun buildSingleQueueItem(): PlaybackQueueItem {
        val st = state.value
        val title = when {
            entryType == "free_mix" -> "自由组合"
            entryType == "user_mix" -> st.presetMixTitle ?: "我的组合"
            entryType == "mix" -> st.presetMixTitle ?: "混音"
            entryType == "meditation" || entryType == "story" ->
                st.contentTitle ?: "当前播放"
            else -> "当前播放"
        }
        // White-noise titles are joined with a bar; a null title contributes an empty piece.
        val noiseSubtitle = st.whiteNoises.joinToString(" | ") { it.title.orEmpty() }
        val subtitle = when {
            entryType == "free_mix" -> noiseSubtitle.ifBlank { "白噪音" }
            entryType == "user_mix" -> noiseSubtitle.ifBlank { "我的组合" }
            entryType == "mix" -> noiseSubtitle.ifBlank { "组合音" }
            entryType == "meditation" || entryType == "story" ->
                st.contentSubtitle ?: ""
            else -> ""
        }
        // Round the duration up to whole seconds; non-positive durations are treated as unknown.
        val durationSec = st.contentDurationMs.takeIf { it > 0L }?.let { ((it + 999L) / 1000L).toInt() }
        // For the duration above, 61001 ms becomes 62 s, 61000 ms becomes 61 s, and 0 becomes
        // null. A free mix becomes a user mix with id 0, which setEntry later maps back to
        // free_mix.
        return when {
            entryType == "free_mix" -> PlaybackQueueItem.UserMix(0L, title, subtitle, "")
            entryType == "user_mix" -> PlaybackQueueItem.UserMix(entryId, title, subtitle, "")
            entryType == "mix" -> PlaybackQueueItem.PresetMix(entryId, title, subtitle, "")
            entryType == "story" -> PlaybackQueueItem.Content(
                entryId, ContentType.STORY, durationSec, title, subtitle, "",
            )
            entryType == "meditation" -> PlaybackQueueItem.Content(
                entryId, ContentType.MEDITATION, durationSec, title, subtitle, "",
            )
            else -> PlaybackQueueItem.Content(entryId, ContentType.MEDITATION, durationSec, title, subtitle, "")
        }
    }

    /**
     * Only preset-mix entries get a category queue. A missing mix, a null or non-positive
     * category, or an empty category gives null.
     */
    private suspend fun buildMixCategoryQueue(): CollectionQueueResult? {
        if (entryType != "mix") return null
        val mix = combinationDao.getByIdOnce(entryId) ?: return null
        val categoryId = mix.categoryId?.takeIf { it > 0 } ?: return null
        // first() takes one snapshot of the category, so later changes do not rebuild this queue.
        // Entries are ordered by ascending sort (null last), with ties broken by higher id first.
        val related = combinationSoundRepository.observeByCategoryId(categoryId).first()
            .sortedWith(
                MixCategoryIdDescendingComparator(MixCategorySortComparator<CombinationSoundEntity>()),
            )
        if (related.isEmpty()) return null

        val items = related.map { c ->
            PlaybackQueueItem.PresetMix(
                mixId = c.id,
                title = c.name?.trim().orEmpty().ifBlank { "混音" },
                subtitle = buildMixSubtitle(c),
                coverUrl = c.image?.trim().orEmpty(),
            )
        }
        // If the entry mix is not in its own category list, playback position starts at the first
        // related mix.
        val initialIndex = items.indexOfFirst { it.mixId == entryId }
            .takeIf { it >= 0 } ?: 0
        return CollectionQueueResult("相关推荐", items, initialIndex)
    }

    /**
     * Names the mix after up to three of its sounds, in slot order. Ids without a stored or
     * non-blank name are skipped; a failing lookup counts as no names. For example ids 5 and 9
     * with a name only for 5 give just that name, and no names at all give the fallback.
     */
    private suspend fun buildMixSubtitle(mix: CombinationSoundEntity): String {
        val fallback = "组合音"
        val ids = listOfNotNull(mix.sound1Id, mix.sound2Id, mix.sound3Id)
        if (ids.isEmpty()) return fallback
        val nameById = runCatching { soundDao.getByIdsOnce(ids) }.getOrElse { emptyList() }
            .associateBy { it.id }
        return ids.mapNotNull { id -> nameById[id]?.name?.takeIf { n -> n.isNotBlank() } }
            .joinToString(" | ")
            .ifBlank { fallback }
    }

    /**
     * Whole minutes, rounded down but never below 1. For example 45 s shows 1 minute, 600 s shows
     * 10, and a null duration leaves only the type text.
     */
    private fun buildCollectionItemSubtitle(typeText: String, durationSec: Int?): String {
        val min = durationSec?.let { (it / 60).coerceAtLeast(1).toString() + "分钟" }.orEmpty()
        return listOf(typeText, min)
            .filter { it.isNotBlank() }
            .joinToString(" · ")
            .ifBlank { typeText }
    }

    /**
     * Turns what is playing into a free mix: content is stopped and preset-mix metadata cleared,
     * leaving only the white noises. That matches the isFreeMixMode condition. With no white
     * noises playing, it only shows the unavailable toast.
     */
    private fun enterFreeMix() {
        viewModelScope.launch {
            val config = state.value
            if (config.whiteNoises.isEmpty()) {
                emitContentUnavailable()
                return@launch
            }
            if (config.contentType != null) {
                playback.stopContent()
            }
            if (config.presetMixId != null) {
                playback.clearPresetMixMeta()
            }
        }
    }

    /**
     * 进入内容
     */
    private fun enterContent(contentType: ContentType, audioId: Long) {
        // Runs in its own coroutine, so the caller returns before content loading starts.
        viewModelScope.launch {
            enterContentInternal(audioId, contentType)
        }
    }

    /**
     * Loads the picker list: enabled configs, their local sound rows, at most one sound sync when
     * some rows are missing, then filtering. Afterwards the current selection is kept only if it
     * is still in the list.
     */
    fun loadMeditationBackgroundSounds() {
        if (_meditationBackgroundLoading.value) return
        viewModelScope.launch {
            _meditationBackgroundLoading.value = true
            try {
                try {
                    val session = userSessionManager.sessionFlow.first()
                    val configs = sleepBackgroundSoundRepository.listEnabled()
                    // One config per sound is enough for the lookup; duplicate configs are
                    // collapsed after mapping.
                    val soundIds = configs.map { it.soundId }.distinct()
                    var soundMap = soundDao.getByIdsOnce(soundIds).associateBy { it.id }
                    // Some configured sounds are missing locally: sync once, then reload
                    if (soundIds.any { it !in soundMap }) {
                        // A failed sync is ignored, and the second read simply returns whatever
                        // rows now exist.
                        runCatching { soundSyncRepository.syncSound() }
                        soundMap = soundDao.getByIdsOnce(soundIds).associateBy { it.id }
                    }
                    // Configs are dropped when their sound row is missing or disabled, or when
                    // accessType is 1 and the user is not VIP. The config name, when not blank,
                    // overrides the sound name for display.
                    val uiList = configs.mapNotNull { config ->
                        val entity = soundMap[config.soundId] ?: return@mapNotNull null
                        if (entity.isEnabled != 1) return@mapNotNull null
                        if (entity.accessType == 1 && !session.isVip) return@mapNotNull null
                        MeditationBackgroundSoundUi(
                            id = entity.id.toLong(),
                            name = entity.name,
                            displayName = config.name.trim().ifBlank { entity.name },
                            iconCode = entity.iconCode,
                            colorHex = entity.color,
                            imageRef = ImageResourceRef(
                                "sleep_background_cover",
                                config.id,
                                config.version
                            )
                        )
                    }.distinctBy { it.id }
                    _meditationBackgroundSounds.value = uiList
                    val currentSelection = playback.getBackgroundWhiteNoiseId()
                    // An id that is playing but not offered in the list shows as no selection.
                    _selectedMeditationBackgroundId.value = currentSelection?.takeIf { id ->
                        uiList.any { it.id == id }
                    }
                } catch (t: Exception) {
                    // A failure only surfaces when the picker has nothing to show; an existing
                    // list stays visible without an error.
                    if (_meditationBackgroundSounds.value.isEmpty()) {
                        emitResolvedError(t, "助眠底音加载失败")
                    }
                }
            } finally {
                _meditationBackgroundLoading.value = false
            }
        }
    }

    /**
     * Applies a picked background sound, or clears it when soundId is null. It only acts while
     * meditation or story content is current.
     */
    fun selectMeditationBackground(soundId: Long?) {
        val contentType = state.value.contentType
        if (contentType != ContentType.MEDITATION && contentType != ContentType.STORY) return

        viewModelScope.launch {
            _meditationBackgroundLoading.value = true
            try {
                // A null id clears every background white noise.
                if (soundId == null) {
                    // Every background track fades out over 250 ms, and then the manager's
                    // background id is cleared.
                    state.value.whiteNoises
                        .filter { it.isBackground }
                        .forEach { track -> playback.stopWhiteNoise(track.soundId, 250L) }
                    playback.setBackgroundWhiteNoise(null)
                    _selectedMeditationBackgroundId.value = null
                    return@launch
                }

                // The id must be in the list loaded earlier, so an id removed since then is
                // rejected before any lookup.
                if (_meditationBackgroundSounds.value.none { it.id == soundId }) {
                    emitActionError("该底音已下架或不在当前可选列表")
                    return@launch
                }

                val session = userSessionManager.sessionFlow.first()
                // The row is read again and checked at tap time: enabled, and either accessType 0
                // or a VIP session.
                val cached = soundDao.getByIdsOnce(listOf(soundId.toInt()))
                    .firstOrNull {
                        it.id.toLong() == soundId &&
                            it.isEnabled == 1 &&
                            (it.accessType == 0 || session.isVip == true)
                    }
                if (cached == null) {
                    emitActionError("该底音暂不可用")
                    return@launch
                }
                // Cancellation is rethrown so the coroutine still stops when cancelled. Any other
                // failure toasts and leaves the selection unchanged.
                val resolved = runCatching {
                    playbackResourceRepository.resolveSound(cached.id)
                }.getOrElse { throwable ->
                    if (throwable is CancellationException) throw throwable
                    emitResolvedError(throwable, "底音加载失败")
                    return@launch
                }
                // A sound that would only play as a preview is refused as a background, because
                // the background must play in full.
                if (resolved.info.isPreviewPlayback()) {
                    emitActionError("该声音当前只能试听，请选择可完整播放的助眠底音")
                    return@launch
                }
                // Starts the sound at the default background volume with a 350 ms fade.
                playback.playWhiteNoise(
                    cached.id.toLong(),
                    resolved.uri,
                    cached.name,
                    DEFAULT_MEDITATION_BACKGROUND_VOLUME,
                    350L,
                    true,
                    cached.iconCode,
                    cached.color,
                    true,
                    false,
                    null
                )
                _selectedMeditationBackgroundId.value = cached.id.toLong()
            } finally {
                _meditationBackgroundLoading.value = false
            }
        }
    }

    internal suspend fun prepareMeditationBackgroundForContent(
        configuredSoundId: Int? = null,
        configuredVolume: Int? = null
    ) {
        // The preparer decides which background sound plays for the content; its return value
        // becomes the selection, including null for none.
        _selectedMeditationBackgroundId.value = contentBackgroundSoundPreparer.prepare(
            configuredSoundId = configuredSoundId,
            configuredVolume = configuredVolume
        )
    }

    /**
     * 设置冥想后台继续播放的分钟数。
     */
    fun setMeditationBackgroundContinueMinutes(minutes: Int) = viewModelScope.launch {
        // Delegates to the manager; the continue-minutes value reaches the screen through
        // meditationBackgroundContinueMinutes.
        playback.setMeditationBackgroundContinueMinutes(minutes)
    }

    /**
     * 接收组合 ID → 切换为对应预设组合播放。
     * 跳过条件：内存中已是同一预设 + 目标类型为 1 + 音轨已加载（页面重建时不抢占播放）。
     * 内容类型非空的播放（如 MeditationSong）不受此约束，不会被拦截。
     */
    private fun enterMix(id: Long) {
        // ID 无效时，清除旧预设并通知内容不可用
        if (id <= 0) {
            viewModelScope.launch {
                // 仅在播放器没有运行内容（contentType==null 表示无运行中冥想会话）时清除
                // 运行中的冥想会话不受此影响
                if (state.value.contentType == null) {
                    playback.clearPresetMixMeta()
                }
                emitContentUnavailable()
            }
            return
        }

        viewModelScope.launch {
            val current = state.value
            // 跳过条件仅适用于预设组合（contentType == null），不影响 MeditationSong
            if (current.contentType == null &&
                current.presetMixId == id &&
                current.presetMixTargetType == TARGET_TYPE_COMBINATION_SOUND &&
                current.whiteNoises.isNotEmpty()
            ) {
                return@launch
            }

            // On failure the error goes out through emitResolvedError with the default unavailable
            // text. A success clears the recorded playback error.
            runCatching { mixPlaybackLauncher.launchPresetMix(id) }
                .onSuccess { lastPlaybackErrorMessage = null }
                .onFailure { emitResolvedError(it) }
        }
    }

    /**
     * Counts as preview when playType or grantedBy equals "preview" after trimming and
     * lowercasing, or when VIP is required, trialSeconds is positive and playType is not "full".
     * For example requiresVip true, trialSeconds 30 and a null playType is a preview, while
     * playType " FULL " is not.
     */
    internal fun ResourcePlayInfoDto.isPreviewPlayback(): Boolean {
        val playType = playType?.trim()?.lowercase()
        val grantedBy = grantedBy?.trim()?.lowercase()
        return playType == "preview" || grantedBy == "preview" ||
            (requiresVip == true && (trialSeconds ?: 0) > 0 && playType != "full")
    }

    /**
     * Resolves favourite state for the current entry. Logged out resets everything to not
     * favourited, and a free mix asks the server by recipe. Any other target starts the local
     * observer and then runs a one-off remote status refresh.
     */
    fun loadFavoriteStatus() {
        viewModelScope.launch {
            val session = userSessionManager.sessionFlow.first()
            if (!session.isLoggedIn || session.userId <= 0L) {
                _isFavorited.value = false
                _currentFreeMixCombinationId.value = null
                _favoriteSyncing.value = false
                _favoriteSubmitting.value = false
                return@launch
            }

            // A free mix has no stable target id, so the local observer is stopped and the status
            // is fetched from the recipe.
            if (isFreeMixMode()) {
                observeFavoriteStatusJob?.cancel()
                loadFreeMixFavoriteStatus(session.userId)
                return@launch
            }

            val target = resolveFavoriteTarget()
            if (target == null) {
                _isFavorited.value = false
                _currentFreeMixCombinationId.value = null
                _favoriteSyncing.value = false
                _favoriteSubmitting.value = false
                return@launch
            }

            startObserveFavoriteStatus(
                userId = session.userId,
                targetType = target.targetType,
                targetId = target.targetId
            )
            _favoriteSyncing.value = true
            _favoriteErrorMessage.value = null
            // The success value is not read here; _isFavorited changes only through the observer
            // started above. A failure only fills the inline error.
            favoriteRepository.getFavoriteStatus(session.userId, target.targetType, target.targetId)
                .onFailure { throwable ->
                    _favoriteErrorMessage.value = RequestErrorMessageResolver.resolve(
                        throwable,
                        "收藏状态查询失败"
                    )
                }
            _favoriteSyncing.value = false
        }
    }

    /**
     * Asks the server whether the current free-mix recipe matches a saved, favourited combination,
     * and records its id. With no eligible tracks, the mix is treated as not favourited and no
     * request is made.
     */
    private suspend fun loadFreeMixFavoriteStatus(userId: Long) {
        val body = buildCurrentFreeMixBody(userId, name = "status_check")
        if (body == null) {
            _isFavorited.value = false
            _currentFreeMixCombinationId.value = null
            _favoriteSyncing.value = false
            return
        }

        _favoriteSyncing.value = true
        _favoriteErrorMessage.value = null
        userCombinationSoundRepository.getStatus(body)
            .onSuccess { status ->
                _isFavorited.value = status.favorited
                _currentFreeMixCombinationId.value = status.combinationId
            }
            .onFailure { throwable ->
                _isFavorited.value = false
                _currentFreeMixCombinationId.value = null
                _favoriteErrorMessage.value = RequestErrorMessageResolver.resolve(
                    throwable,
                    "查询自由组合状态失败"
                )
            }
        _favoriteSyncing.value = false
    }

    /**
     * Free mix means nothing but white noises: no content and no preset mix. onEnter uses the same
     * test for free_mix.
     */
    fun isFreeMixMode(): Boolean {
        val current = state.value
        return current.contentType == null && current.presetMixId == null && current.whiteNoises.isNotEmpty()
    }

    /**
     * Called after volume or speed edits. Without force it only acts in free-mix mode. The stored
     * combination id is dropped because the edited recipe may no longer match it, and a debounced
     * re-check is scheduled when logged in.
     */
    internal suspend fun refreshFreeMixFavoriteStatusAfterParameterEdit(force: Boolean = false) {
        if (!force && !isFreeMixMode()) return
        observeFavoriteStatusJob?.cancel()
        _currentFreeMixCombinationId.value = null
        val session = userSessionManager.sessionFlow.first()
        if (session.isLoggedIn && session.userId > 0L) {
            scheduleFreeMixFavoriteStatusRefresh(session.userId)
        } else {
            _isFavorited.value = false
            _favoriteSyncing.value = false
        }
    }

    /**
     * Each call cancels the pending check, so only the last edit within 350 ms queries the server.
     * For example, three slider moves 100 ms apart make one request, 350 ms after the last move.
     * Syncing is shown from the first edit.
     */
    private fun scheduleFreeMixFavoriteStatusRefresh(userId: Long) {
        freeMixStatusRefreshJob?.cancel()
        _favoriteSyncing.value = true
        freeMixStatusRefreshJob = viewModelScope.launch {
            delay(350L)
            loadFreeMixFavoriteStatus(userId)
        }
    }

    /**
     * For a normal target, the favourite is flipped optimistically and rolled back on failure. For
     * a free mix, the save dialog opens when there is nothing saved to unfavourite; otherwise the
     * saved combination is unfavourited.
     */
    fun toggleFavorite() {
        viewModelScope.launch {
            if (_favoriteSubmitting.value) return@launch
            val session = userSessionManager.sessionFlow.first()
            if (!session.isLoggedIn || session.userId <= 0L) {
                _effect.emit(PlayerUiEffect.NavigateToLogin)
                return@launch
            }
            if (!isFreeMixMode()) {
                // An entry with no favourite target, such as an unknown type or a non-positive id,
                // only shows an inline error.
                val favoriteTarget = resolveFavoriteTarget() ?: run {
                    _favoriteErrorMessage.value = "当前内容不支持收藏"
                    return@launch
                }
                startObserveFavoriteStatus(
                    userId = session.userId,
                    targetType = favoriteTarget.targetType,
                    targetId = favoriteTarget.targetId,
                )
                _favoriteSubmitting.value = true
                _favoriteErrorMessage.value = null
                lastActionErrorMessage = null
                // Flip the state optimistically; it is rolled back if the request fails.
                val beforeFavorited = _isFavorited.value
                val optimisticFavorited = !beforeFavorited
                _isFavorited.value = optimisticFavorited
                // The local record is written to the optimistic value before the request, and
                // written back to the earlier value on failure, so the local record agrees with
                // _isFavorited.
                favoriteRepository.upsertLocalFavoriteStatus(
                    userId = session.userId,
                    targetType = favoriteTarget.targetType,
                    targetId = favoriteTarget.targetId,
                    contentType = favoriteTarget.contentType,
                    favorited = optimisticFavorited,
                )
                // run yields the Result of whichever request ran, so the single onFailure below
                // rolls back both add and cancel.
                run {
                    if (beforeFavorited) {
                        favoriteRepository.cancelFavorite(
                            userId = session.userId,
                            targetType = favoriteTarget.targetType,
                            targetId = favoriteTarget.targetId,
                            contentType = favoriteTarget.contentType,
                        )
                    } else {
                        favoriteRepository.addFavorite(
                            userId = session.userId,
                            targetType = favoriteTarget.targetType,
                            targetId = favoriteTarget.targetId,
                            contentType = favoriteTarget.contentType,
                        )
                    }
                }.onFailure { error ->
                    _isFavorited.value = beforeFavorited
                    favoriteRepository.upsertLocalFavoriteStatus(
                        userId = session.userId,
                        targetType = favoriteTarget.targetType,
                        targetId = favoriteTarget.targetId,
                        contentType = favoriteTarget.contentType,
                        favorited = beforeFavorited,
                    )
                    val message = RequestErrorMessageResolver.resolve(error, "收藏操作失败")
                    _favoriteErrorMessage.value = message
                    emitActionError(message)
                }
                _favoriteSubmitting.value = false
                return@launch
            }
            // Only a favourited free mix with a known positive combination id can be unfavourited
            // directly; every other free-mix case asks for a name to save.
            val currentFreeMixCombinationId = _currentFreeMixCombinationId.value
            if (!_isFavorited.value || currentFreeMixCombinationId == null || currentFreeMixCombinationId <= 0L) {
                _showSaveCombinationDialog.value = true
                return@launch
            }

            _favoriteSubmitting.value = true
            _favoriteErrorMessage.value = null
            lastActionErrorMessage = null
            // Uses the user-combination target type. There is no observer here, so _isFavorited is
            // set by hand on success.
            run {
                favoriteRepository.cancelFavorite(
                    userId = session.userId,
                    targetType = TARGET_TYPE_USER_COMBINATION_SOUND,
                    targetId = currentFreeMixCombinationId,
                    contentType = null,
                )
            }.onSuccess {
                _isFavorited.value = false
            }.onFailure { error ->
                val message = RequestErrorMessageResolver.resolve(error, "取消收藏失败")
                _favoriteErrorMessage.value = message
                emitActionError(message)
            }
            _favoriteSubmitting.value = false
        }
    }

    fun dismissSaveCombinationDialog() {
        _showSaveCombinationDialog.value = false
    }

    /**
     * Saves the current free-mix recipe under the trimmed name and favourites it in one request.
     * On success it closes the dialog and records the returned combination id, so the next toggle
     * can unfavourite it.
     */
    fun saveCurrentFreeMixAsFavorite(name: String) {
        viewModelScope.launch {
            val session = userSessionManager.sessionFlow.first()
            if (!session.isLoggedIn || session.userId <= 0L) {
                _effect.emit(PlayerUiEffect.NavigateToLogin)
                return@launch
            }

            val normalizedName = name.trim()
            if (normalizedName.isBlank()) {
                _favoriteErrorMessage.value = "组合名称不能为空"
                return@launch
            }

            val body = buildCurrentFreeMixBody(session.userId, normalizedName)
            if (body == null) {
                _favoriteErrorMessage.value = "当前没有可保存的白噪音组合"
                return@launch
            }

            _saveCombinationLoading.value = true
            _favoriteErrorMessage.value = null
            lastActionErrorMessage = null
            userCombinationSoundRepository.saveAndFavorite(body)
                .onSuccess { dto ->
                    _showSaveCombinationDialog.value = false
                    _isFavorited.value = true
                    _currentFreeMixCombinationId.value = dto.id
                }
                .onFailure { throwable ->
                    val message = RequestErrorMessageResolver.resolve(throwable, "保存自定义组合失败")
                    _favoriteErrorMessage.value = message
                    emitActionError(message)
                }
            _saveCombinationLoading.value = false
        }
    }

    /**
     * Opens the sheet at once, then starts the cached observer and a network refresh. The sheet
     * shows cached rows while the refresh runs.
     */
    fun openAddToPlaylistSheet() {
        viewModelScope.launch {
            val session = userSessionManager.sessionFlow.first()
            if (!session.isLoggedIn || session.userId <= 0L) {
                _effect.emit(PlayerUiEffect.NavigateToLogin)
                return@launch
            }

            _activeSheet.value = PlayerSheet.AddToPlaylist
            startObservePlaylistChoices(session.userId)
            loadPlaylistChoices(session.userId)
        }
    }

    fun showCreatePlaylistDialog() {
        _activeSheet.value = PlayerSheet.CreatePlaylist
    }

    /**
     * The draft is always cleared, but the sheet is only closed when the create dialog is the one
     * open, so another sheet stays.
     */
    fun dismissCreatePlaylistDialog() {
        _createPlaylistName.value = ""
        if (_activeSheet.value == PlayerSheet.CreatePlaylist) {
            _activeSheet.value = PlayerSheet.None
        }
    }

    fun updateCreatePlaylistName(value: String) {
        _createPlaylistName.value = value
    }

    /**
     * Requests the first page of up to 100 playlists. The list on screen changes only through the
     * cached observer, and here only failures are reported.
     */
    private suspend fun loadPlaylistChoices(userId: Long) {
        val hasExistingData = _playlistChoices.value.isNotEmpty()
        _playlistSheetLoading.value = !hasExistingData
        _playlistSheetRefreshing.value = hasExistingData
        playlistRepository.pagePlaylists(pageNum = 1, pageSize = 100, userId = userId)
            .onSuccess { }
            .onFailure { throwable -> emitResolvedError(throwable, "播单加载失败") }
        _playlistSheetLoading.value = false
        _playlistSheetRefreshing.value = false
    }

    /**
     * On success the draft is cleared and the add sheet returns, so the new playlist can be picked
     * straight away.
     */
    fun createPlaylistFromPlayer() {
        viewModelScope.launch {
            val session = userSessionManager.sessionFlow.first()
            if (!session.isLoggedIn || session.userId <= 0L) {
                _effect.emit(PlayerUiEffect.NavigateToLogin)
                return@launch
            }

            val normalizedName = _createPlaylistName.value.trim()
            if (normalizedName.isBlank()) {
                _effect.emit(PlayerUiEffect.ShowToast("请输入播单名称"))
                return@launch
            }

            playlistRepository.createPlaylist(userId = session.userId, name = normalizedName)
                .onSuccess {
                    _createPlaylistName.value = ""
                    _activeSheet.value = PlayerSheet.AddToPlaylist
                    _effect.emit(PlayerUiEffect.ShowToast("播单创建成功，请点击加入"))
                    startObservePlaylistChoices(session.userId)
                    loadPlaylistChoices(session.userId)
                }
                .onFailure { throwable ->
                    _effect.emit(
                        PlayerUiEffect.ShowToast(
                            RequestErrorMessageResolver.resolve(throwable, "创建播单失败")
                        )
                    )
                }
        }
    }

    fun setPlayMode(mode: PlayMode): Job =
        viewModelScope.launch {
            playback.setPlayMode(mode)
        }

    /**
     * The mode is read after cycling, so the toast names the mode now in effect.
     */
    fun cyclePlayMode(): Job =
        viewModelScope.launch {
            playback.cyclePlayMode()
            val message = when (state.value.playMode) {
                PlayMode.SEQUENTIAL -> "顺序播放"
                PlayMode.LIST_REPEAT -> "列表循环"
                PlayMode.SINGLE_REPEAT -> "单曲循环"
                PlayMode.SHUFFLE -> "随机播放"
            }
            _effect.emit(PlayerUiEffect.ShowToast("已切换到$message"))
        }

    /**
     * The queue moves in the session controller first; the entry is re-pointed only afterwards,
     * once the new index is in the state.
     */
    fun playNext(): Job =
        viewModelScope.launch {
            sessionController.playNext()
            followQueueEntry()
        }

    fun playPrevious(): Job =
        viewModelScope.launch {
            sessionController.playPrevious()
            followQueueEntry()
        }

    /** Next and previous move the queue in the playback layer; favourite and playlist then act on its current item. */
    private fun followQueueEntry() {
        val current = state.value
        // An out-of-range index leaves the entry unchanged and skips the favourite reload.
        setEntry(current.queueItems.getOrNull(current.currentQueueIndex) ?: return)
        loadFavoriteStatus()
    }

    /** Points entryType and entryId, which favourite and add-to-playlist act on, at a queue item. */
    private fun setEntry(item: PlaybackQueueItem) {
        when (item) {
            is PlaybackQueueItem.PresetMix -> {
                entryType = "mix"
                entryId = item.mixId
            }
            // A mixId of 0 or less is a free mix. entryId is then 0, so the favorite and playlist
            // targets resolve to null.
            is PlaybackQueueItem.UserMix -> {
                entryType = if (item.mixId > 0) "user_mix" else "free_mix"
                entryId = item.mixId.coerceAtLeast(0)
            }
            is PlaybackQueueItem.Content -> {
                // Any content type other than story maps to meditation.
                entryType = if (item.contentType == ContentType.STORY) "story" else "meditation"
                entryId = item.audioId
            }
        }
    }

    /**
     * Taps on queue rows go through playQueueIndex in a new coroutine.
     */
    fun playQueueItemAt(index: Int) {
        viewModelScope.launch {
            playQueueIndex(index)
        }
    }

    fun addCurrentToPlaylist(playlistId: Long) {
        viewModelScope.launch {
            // Only one add runs at a time; taps on other playlists are ignored until it finishes.
            if (_playlistSubmittingId.value != null) return@launch

            val session = userSessionManager.sessionFlow.first()
            if (!session.isLoggedIn || session.userId <= 0L) {
                _effect.emit(PlayerUiEffect.NavigateToLogin)
                return@launch
            }

            val target = resolvePlaylistTarget()
            if (target == null) {
                _effect.emit(PlayerUiEffect.ShowToast("当前内容暂不支持加入播单"))
                return@launch
            }

            _playlistSubmittingId.value = playlistId
            lastActionErrorMessage = null
            try {
                playlistRepository.addItemToPlaylist(
                    userId = session.userId,
                    playlistId = playlistId,
                    itemType = target.itemType,
                    itemId = target.itemId
                ).onSuccess {
                    _activeSheet.value = PlayerSheet.None
                    _effect.emit(PlayerUiEffect.ShowToast("已加入播单"))
                    // The list is reloaded after an add so item counts in the observed cache can
                    // change.
                    loadPlaylistChoices(session.userId)
                }.onFailure { throwable ->
                    emitActionError(RequestErrorMessageResolver.resolve(throwable, "加入播单失败"))
                }
            } finally {
                // Cleared in finally, so a failed or cancelled add does not leave the sheet
                // locked.
                _playlistSubmittingId.value = null
            }
        }
    }

    /**
     * Jumps to a queue row. It first offers the jump to the manager as a manual episode advance;
     * if the manager does not take it, the queue index is moved and the row's item started
     * directly.
     */
    private suspend fun playQueueIndex(index: Int) {
        val current = state.value
        val item = current.queueItems.getOrNull(index) ?: return
        // Number of episodes to advance manually; 0 means no manual advance.
        val manualAction = when (current.playMode) {
            // Only forward jumps from a valid index count in sequential or list-repeat mode. For
            // example, current 2 and tap 5 gives 3; tap 1 gives 0.
            PlayMode.SEQUENTIAL, PlayMode.LIST_REPEAT -> {
                if (current.currentQueueIndex in current.queueItems.indices && index > current.currentQueueIndex) {
                    index - current.currentQueueIndex
                } else {
                    0
                }
            }
            // In shuffle or single-repeat mode, any other row counts as one step, however far
            // away.
            PlayMode.SHUFFLE, PlayMode.SINGLE_REPEAT -> {
                if (index != current.currentQueueIndex) {
                    1
                } else {
                    0
                }
            }
        }
        if (manualAction > 0 && playback.onManualEpisodeAdvance(manualAction)) return
        // The source playlist id and name are kept; only the index changes.
        playback.updateQueueContext(current.sourcePlaylistId, current.sourcePlaylistName, current.queueItems, index)
        setEntry(item)
        when (item) {
            is PlaybackQueueItem.PresetMix -> enterMix(item.mixId)
            is PlaybackQueueItem.UserMix -> if (item.mixId > 0) enterUserMix(item.mixId) else enterFreeMix()
            is PlaybackQueueItem.Content -> enterContent(item.contentType, item.audioId)
        }
        loadFavoriteStatus()
    }

    /**
     * Builds the save body from the current white noises. Invalid ids are dropped, volume and
     * speed are normalized, silent tracks are removed, and tracks are sorted by sound id with at
     * most three kept. With none left it returns null, which callers treat as nothing to save or
     * check.
     */
    private fun buildCurrentFreeMixBody(userId: Long, name: String): SaveUserCombinationBody? {
        val selectedNoises = state.value.whiteNoises
            .filter { it.soundId > 0 }
            .map {
                RecipeTrack(
                    soundId = it.soundId,
                    volume = normalizeRecipeVolume(it.volume),
                    speed = normalizeRecipeSpeed(it.speed),
                )
            }
            .filter { it.volume > 0 }
            .sortedBy { it.soundId }
            .take(3)
        if (selectedNoises.isEmpty()) return null
        return SaveUserCombinationBody(
            userId = userId,
            name = name.trim(),
            sound1Id = selectedNoises.getOrNull(0)?.soundId,
            sound1Volume = selectedNoises.getOrNull(0)?.volume,
            sound1Multiple = selectedNoises.getOrNull(0)?.speed,
            sound2Id = selectedNoises.getOrNull(1)?.soundId,
            sound2Volume = selectedNoises.getOrNull(1)?.volume,
            sound2Multiple = selectedNoises.getOrNull(1)?.speed,
            sound3Id = selectedNoises.getOrNull(2)?.soundId,
            sound3Volume = selectedNoises.getOrNull(2)?.volume,
            sound3Multiple = selectedNoises.getOrNull(2)?.speed,
        )
    }

    /**
     * Rounds volume to a multiple of 5 on a 0 to 100 scale. For example 0.73 gives 73, then 14.6,
     * then 15, so 75; 0.72 gives 70; 0.02 gives 0, and that track is later dropped.
     */
    private fun normalizeRecipeVolume(volume: Float): Int =
        ((volume.coerceIn(0f, 1f) * 100).roundToInt().coerceIn(0, 100) / 5f)
            .roundToInt()
            .coerceIn(0, 20) * 5

    /**
     * Clamps to 0.5 to 1.5 and rounds to one decimal. For example 1.26 gives 1.3, 2.0 gives 1.5,
     * and 0.44 gives 0.5.
     */
    private fun normalizeRecipeSpeed(speed: Float): Float =
        ((speed.coerceIn(MIN_SPEED, MAX_SPEED) * 10).roundToInt() / 10f)
            .coerceIn(MIN_SPEED, MAX_SPEED)

    // Maps the current entry to its favorite target type, id and content sub type.
    private fun resolveFavoriteTarget(): FavoriteTarget? = when (entryType) {
        "mix" -> if (entryId > 0) FavoriteTarget(TARGET_TYPE_COMBINATION_SOUND, entryId, null) else null
        "user_mix" -> if (entryId > 0) FavoriteTarget(TARGET_TYPE_USER_COMBINATION_SOUND, entryId, null) else null
        "meditation" -> if (entryId > 0) FavoriteTarget(TARGET_TYPE_AUDIO, entryId, AUDIO_CONTENT_TYPE_MEDITATION) else null
        "story" -> if (entryId > 0) FavoriteTarget(TARGET_TYPE_AUDIO, entryId, AUDIO_CONTENT_TYPE_STORY) else null
        else -> null
    }

    // Maps the current entry to its playlist media type and id.
    private fun resolvePlaylistTarget(): PlaylistTarget? = when (entryType) {
        "mix" -> if (entryId > 0) PlaylistTarget(1, entryId) else null
        "user_mix" -> if (entryId > 0) PlaylistTarget(2, entryId) else null
        "meditation" -> if (entryId > 0) PlaylistTarget(3, entryId) else null
        "story" -> if (entryId > 0) PlaylistTarget(3, entryId) else null
        else -> null
    }

    fun togglePlayPause(): Job =
        viewModelScope.launch { sessionController.togglePlayPause() }

    fun seekTo(positionMs: Long): Job =
        viewModelScope.launch { playback.seekContent(positionMs) }

    fun stopContent(): Job =
        viewModelScope.launch { playback.stopContent() }

    /**
     * Suspends until the manager has paused, and does nothing when no preview is active.
     */
    suspend fun pauseContentPreviewIfActive() {
        if (!state.value.isContentPreviewActive) return
        playback.pauseContent()
    }

    suspend fun stopContentPreviewIfActive() {
        if (!state.value.isContentPreviewActive) return
        playback.stopContent()
    }

    fun stopAll(): Job =
        viewModelScope.launch { playback.stopAll() }

    fun toggleWhiteNoise(soundId: Long): Job =
        viewModelScope.launch { playback.toggleWhiteNoise(soundId) }

    fun setWhiteNoiseVolume(soundId: Long, volume0to100: Int): Job =
        viewModelScope.launch { applyWhiteNoiseVolume(volume0to100, soundId) }

    /**
     * The player gets the same normalized speed that a saved recipe would store. The free-mix
     * status is then re-checked, since the recipe changed.
     */
    fun setWhiteNoiseSpeed(soundId: Long, speed: Float): Job {
        return viewModelScope.launch {
            playback.setWhiteNoiseSpeed(soundId, normalizeRecipeSpeed(speed))
            refreshFreeMixFavoriteStatusAfterParameterEdit()
        }
    }

    /**
     * Both resets re-check free-mix status afterwards, because the restored values can match a
     * different saved combination.
     */
    fun resetMixVolumes(recipe: List<MixTrackRecipe>): Job {
        return viewModelScope.launch {
            resetMixSettingsUseCase(MixSettingsResetScope.VOLUME, recipe)
            refreshFreeMixFavoriteStatusAfterParameterEdit()
        }
    }

    fun resetMixSpeeds(recipe: List<MixTrackRecipe>): Job {
        return viewModelScope.launch {
            resetMixSettingsUseCase(MixSettingsResetScope.SPEED, recipe)
            refreshFreeMixFavoriteStatusAfterParameterEdit()
        }
    }

    /**
     * The timer calls go straight to the manager on the caller's thread rather than launching a
     * coroutine.
     */
    fun setTimer(minutes: Int) = playback.setTimer(minutes)
    fun setEpisodeTimer(episodes: Int) = playback.setEpisodeTimer(episodes)
    fun setSmartSleepTimer() = playback.setSmartSleepTimer()
    fun cancelTimer() = playback.cancelTimer()
    fun adjustMixPlayDuration(durationMs: Long) = playback.setMixPlayDuration(durationMs)

    /**
     * Same rules as enterMix, for user combinations. A non-positive id clears preset metadata only
     * when no content runs, then shows the unavailable toast. A failed launch also fills the
     * inline error and sends the relogin message to the login screen.
     */
    private fun enterUserMix(id: Long) {
        if (id <= 0L) {
            viewModelScope.launch {
                if (state.value.contentType == null) {
                    playback.clearPresetMixMeta()
                }
                emitContentUnavailable()
            }
            return
        }
        viewModelScope.launch {
            val snapshot = state.value
            // The same user mix is already loaded with its tracks; nothing to launch.
            val alreadyParsed = snapshot.contentType == null &&
                snapshot.presetMixId == id &&
                snapshot.presetMixTargetType == TARGET_TYPE_USER_COMBINATION_SOUND &&
                snapshot.whiteNoises.isNotEmpty()
            if (alreadyParsed) return@launch

            runCatching { mixPlaybackLauncher.launchUserMix(id) }
                .onSuccess { lastPlaybackErrorMessage = null }
                .onFailure { error ->
                    val msg = RequestErrorMessageResolver.resolve(
                        error,
                        "当前音频暂不可用"
                    )
                    _favoriteErrorMessage.value = msg
                    if (msg == "请重新登录") {
                        _effect.emit(PlayerUiEffect.NavigateToLogin)
                    } else {
                        _effect.emit(PlayerUiEffect.ShowToast(msg))
                    }
                }
        }
    }

    /**
     * Cancels the three tracked jobs when the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        observeFavoriteStatusJob?.cancel()
        observePlaylistChoicesJob?.cancel()
        freeMixStatusRefreshJob?.cancel()
    }

    private data class CollectionQueueResult(
        val playlistName: String,
        val items: List<PlaybackQueueItem>,
        val currentIndex: Int
    )

    /**
     * Normalized recipe track: volume 0 to 100 in steps of 5, speed 0.5 to 1.5 with one decimal.
     */
    internal data class RecipeTrack(
        val soundId: Long,
        val volume: Int,
        val speed: Float
    )

    /**
     * itemType 1 is a preset mix, 2 a user mix and 3 content, the same codes
     * bindPlaylistContextIfNeeded reads back.
     */
    private data class PlaylistTarget(
        val itemType: Int,
        val itemId: Long
    )

    /**
     * contentType is set only for audio targets (type 4) and is null for combinations.
     */
    private data class FavoriteTarget(
        val targetType: Int,
        val targetId: Long,
        val contentType: Int?
    )
}
