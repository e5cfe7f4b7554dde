/*
 * Drives the play history screen by reading the signed-in user from the session, watching that
 * user's cached history from the repository and mapping each cache row into a list item. The
 * pageHistory result is never read for rows; it only settles the loading and empty flags, and the
 * list itself comes from the cache observer. Screen events enter through onEvent, and one-off
 * navigation and toasts leave on the effect flow while everything else lives in uiState. Item
 * clicks run playback through runPlayActionWithInlineLoading, which marks one row busy, waits for
 * the playback manager to report a start or a new error, and removes history the server reports
 * gone. Two observers started in init keep playback errors and the currently playing item in step
 * with the screen.
 */
package com.jalvirix.rumian.feature.history

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.launcher.ContentPlaybackLauncher
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.core.database.dao.SoundDao
import com.jalvirix.rumian.core.database.entity.PlayHistoryCacheEntity
import com.jalvirix.rumian.core.network.ApiBusinessException
import com.jalvirix.rumian.core.network.NetworkStatusProvider
import com.jalvirix.rumian.core.network.RequestErrorCategory
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.data.repository.content.PlaybackResourceRepository
import com.jalvirix.rumian.data.repository.history.PlayHistoryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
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

/**
 * Several dependencies and state holders are internal rather than private, so other code in this
 * module can reach them, including the collector handed this instance in
 * observeCurrentPlayingState.
 */
@HiltViewModel
class PlayHistoryViewModel @Inject constructor(
    private val playHistoryRepository: PlayHistoryRepository,
    internal val userSessionManager: UserSessionManager,
    private val networkStatusProvider: NetworkStatusProvider,
    internal val contentPlaybackLauncher: ContentPlaybackLauncher,
    internal val mixPlaybackLauncher: MixPlaybackLauncher,
    private val playbackResourceRepository: PlaybackResourceRepository,
    internal val playback: AudioPlaybackManager,
    private val soundDao: SoundDao
) : ViewModel() {
    internal val _uiState = MutableStateFlow(PlayHistoryUiState())
    val uiState: StateFlow<PlayHistoryUiState> = _uiState.asStateFlow()

    /**
     * There is no replay, so an effect emitted while nothing collects is lost. The single buffer
     * slot lets emit return without waiting for a slow collector while that slot is free.
     */
    internal val _effect = MutableSharedFlow<PlayHistoryUiEffect>(extraBufferCapacity = 1)
    val effect: SharedFlow<PlayHistoryUiEffect> = _effect.asSharedFlow()

    /**
     * Set the first time the cache observer starts. Later OnEnter events reuse that collector
     * instead of starting another.
     */
    private var hasStartedObserve: Boolean = false
    private var observeHistoryJob: Job? = null
    /**
     * Holds the error text most recently shown as a toast. observePlaybackErrors compares against
     * it so the same text is not toasted twice, and the play path sets it before its own toast so
     * the observer skips the duplicate.
     */
    internal var lastPlaybackErrorMessage: String? = null

    /**
     * Both observers start when the ViewModel is created, before any OnEnter, so playback errors
     * and the playing row are tracked even before the list loads.
     */
    init {
        observePlaybackErrors()
        observeCurrentPlayingState()
    }

    fun onEvent(event: PlayHistoryUiEvent) {
        when (event) {
            // Each entry reloads from the server, but the cache observer is only started on the
            // first entry.
            PlayHistoryUiEvent.OnEnter -> {
                loadHistory()
            }

            is PlayHistoryUiEvent.OnSelectCategory -> {
                // Only stores the choice; nothing is refetched.
                _uiState.update { state -> state.copy(selectedCategory = event.category) }
            }

            is PlayHistoryUiEvent.OnClickItem -> {
                handleClickItem(event.item)
            }

            PlayHistoryUiEvent.OnClearHistory -> {
                clearHistory()
            }
        }
    }

    private fun clearHistory() {
        viewModelScope.launch {
            val userId = loggedInUserIdOrLogin() ?: return@launch
            // The list empties through the cache observer once the server has cleared it.
            playHistoryRepository.clearHistory(userId = userId).onFailure { throwable ->
                _effect.emit(PlayHistoryUiEffect.ShowToast(throwable.message ?: "清空播放历史失败"))
            }
        }
    }

    /** The signed-in user's id, or null once a logged-out user has been sent to Login. */
    private suspend fun loggedInUserIdOrLogin(): Long? {
        // first() takes the current session snapshot. A non-positive userId counts as logged out
        // even when isLoggedIn is true.
        val session = userSessionManager.sessionFlow.first()
        if (!session.isLoggedIn || session.userId <= 0L) {
            _effect.emit(PlayHistoryUiEffect.NavigateToLogin)
            return null
        }
        return session.userId
    }

    private fun handleClickItem(item: PlayHistoryItemUi) {
        // Each target type has its own play or navigation path in handleClickItemSteps.
        viewModelScope.launch { handleClickItemSteps(item) }
    }

    /**
     * Runs one play attempt for a row and keeps that row marked busy until playback reports
     * success, a fresh error, a timeout or a failure. expectedSatisfied receives each new playback
     * state along with the launch event id captured before the attempt, so it can tell this launch
     * apart from an earlier one.
     */
    internal suspend fun runPlayActionWithInlineLoading(
        item: PlayHistoryItemUi,
        expectedSatisfied: (PlaybackUiState, Long) -> Boolean,
        playAction: suspend () -> Unit
    ) {
        // Only one action runs at a time. A tap while another is loading is ignored, not queued.
        if (_uiState.value.isActionLoading) return

        val lastLaunchEventId = playback.state.value.playbackLaunchEventId
        // Captured so that an error already on the state does not count as this attempt's failure.
        // With an old error of "A", a state still holding "A" keeps waiting, while "B" ends the
        // wait.
        val previousErrorMessage = playback.state.value.errorMessage.orEmpty().trim()
        // Reset so that an error raised by this attempt is not mistaken for one already shown.
        lastPlaybackErrorMessage = null

        setActionLoading(item)

        try {
            runCatching {
                playAction()
                // Wait until playback has started for this item or a new error is reported.
                val resolved = withTimeoutOrNull(PLAY_START_TIMEOUT_MS) {
                    // StateFlow.first also tests the current value, so a state that already
                    // satisfies the check ends the wait at once.
                    playback.state.first { state ->
                        expectedSatisfied(state, lastLaunchEventId) ||
                            (!state.errorMessage.isNullOrBlank() &&
                                state.errorMessage.orEmpty().trim() != previousErrorMessage)
                    }
                }
                // After 8 seconds with neither outcome, the fixed unavailable message is toasted
                // and recorded, so the error observer will not toast that same text again.
                if (resolved == null) {
                    lastPlaybackErrorMessage = MSG_AUDIO_RESOURCE_UNAVAILABLE
                    _effect.emit(PlayHistoryUiEffect.ShowToast(MSG_AUDIO_RESOURCE_UNAVAILABLE))
                }
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                // Cancellation is rethrown just above so that a cancelled scope stops here. Any
                // other failure becomes a history removal, a login redirect or a toast.
                emitPlayFailure(item, throwable)
            }
        } finally {
            // Runs on success, failure and cancellation alike, so the row never stays stuck in the
            // loading state.
            clearActionLoading()
        }
    }

    /**
     * Records which row is busy by history id, target type, target id and content type, so the
     * screen can tell the busy row apart from the others.
     */
    private fun setActionLoading(item: PlayHistoryItemUi) {
        _uiState.update {
            it.copy(
                isActionLoading = true,
                actionLoadingHistoryId = item.historyId,
                actionLoadingTargetType = item.targetType,
                actionLoadingTargetId = item.targetId,
                actionLoadingContentType = item.contentType
            )
        }
    }

    internal fun clearActionLoading() {
        _uiState.update {
            it.copy(
                isActionLoading = false,
                actionLoadingHistoryId = null,
                actionLoadingTargetType = null,
                actionLoadingTargetId = null,
                actionLoadingContentType = null
            )
        }
    }

    /**
     * Gone content is checked first because it removes the row and shows its own toast. Only other
     * failures go to the resolver.
     */
    private suspend fun emitPlayFailure(
        item: PlayHistoryItemUi,
        throwable: Throwable
    ) {
        if (throwable.isContentGoneFromServer()) {
            purgeInvalidHistory(item)
            return
        }
        val resolved = RequestErrorMessageResolver.resolveResult(
            throwable = throwable,
            defaultMessage = MSG_AUDIO_RESOURCE_UNAVAILABLE
        )
        // Compared by exact text against the resolver's message. A match sends the user to Login
        // instead of showing a toast.
        if (resolved.message == "请重新登录") {
            _effect.emit(PlayHistoryUiEffect.NavigateToLogin)
        } else {
            _effect.emit(PlayHistoryUiEffect.ShowToast(resolved.message))
        }
    }

    /**
     * When the session is logged out, nothing is purged, but the removal toast is still shown.
     */
    private suspend fun purgeInvalidHistory(item: PlayHistoryItemUi) {
        val session = userSessionManager.sessionFlow.first()
        if (session.isLoggedIn && session.userId > 0L) {
            playHistoryRepository.purgeInvalidHistory(
                userId = session.userId,
                historyId = item.historyId
            )
        }
        // Recorded before emitting so the error observer does not toast the same text again.
        lastPlaybackErrorMessage = MSG_CONTENT_REMOVED_FROM_HISTORY
        _effect.emit(PlayHistoryUiEffect.ShowToast(MSG_CONTENT_REMOVED_FROM_HISTORY))
    }

    /**
     * Walks the throwable and all of its causes. A wrapper exception whose cause is an
     * ApiBusinessException carrying code 410 counts as gone. A business exception matches on its
     * code or on the wider keyword set, while any other throwable matches only on the explicit
     * keywords.
     */
    private fun Throwable.isContentGoneFromServer(): Boolean {
        val chain = generateSequence(this) { it.cause }
        return chain.any { cause ->
            val message = cause.message.orEmpty()
            (cause is ApiBusinessException && cause.code == CONTENT_GONE_CODE) ||
                (cause is ApiBusinessException && message.hasServerGoneKeyword()) ||
                message.hasExplicitGoneKeyword()
        }
    }

    /**
     * The wider set adds one more keyword and is applied only to ApiBusinessException messages.
     */
    private fun String.hasServerGoneKeyword(): Boolean {
        return contains("不存在") || hasExplicitGoneKeyword()
    }

    private fun String.hasExplicitGoneKeyword(): Boolean {
        return contains("已删除") || contains("已下架") || contains("已失效") ||
            contains("内容失效") || contains("资源失效")
    }

    /**
     * Messages are trimmed and deduplicated, so the collector only sees changes. A blank message
     * clears the record, which lets a later repeat of an older error toast again.
     */
    private fun observePlaybackErrors() {
        viewModelScope.launch {
            playback.state
                .map { it.errorMessage.orEmpty().trim() }
                .distinctUntilChanged()
                .collect { message ->
                    if (message.isBlank()) {
                        lastPlaybackErrorMessage = null
                        return@collect
                    }
                    if (message == lastPlaybackErrorMessage) return@collect
                    lastPlaybackErrorMessage = message
                    _effect.emit(PlayHistoryUiEffect.ShowToast(message))
                }
        }
    }

    /**
     * distinctUntilChanged passes a change to the collector only when the playing target, id,
     * content type or playing flag differs, not on every playback state tick.
     */
    private fun observeCurrentPlayingState() {
        viewModelScope.launch {
            playback.state
                .map { it.toPlayingSnapshot() }
                .distinctUntilChanged()
                .collect(CurrentPlayingStateCollector(this@PlayHistoryViewModel))
        }
    }

    private fun loadHistory() {
        viewModelScope.launch {
            val userId = loggedInUserIdOrLogin() ?: return@launch
            // Started before the flags change, so cached rows appear while the network request is
            // in flight.
            startObserveCachedHistory(userId = userId)
            // With 5 cached rows already shown, this becomes a refresh: isRefreshing is true and
            // the list stays ready. With no rows, it shows the first-load state instead.
            val shouldShowInitialLoading = _uiState.value.items.isEmpty()
            _uiState.update {
                it.copy(
                    isFirstLoading = shouldShowInitialLoading,
                    isRefreshing = !shouldShowInitialLoading,
                    hasListReady = !shouldShowInitialLoading,
                    emptyType = null
                )
            }

            // When offline, cached rows stay on screen. The network error empty state appears only
            // when there are no rows.
            if (!networkStatusProvider.isConnected()) {
                _uiState.update { state ->
                    state.copy(
                        isFirstLoading = false,
                        isRefreshing = false,
                        hasListReady = true,
                        emptyType = if (state.items.isEmpty()) PlayHistoryEmptyType.NETWORK_ERROR else null
                    )
                }
                return@launch
            }

            // Only success or failure is used here. On success the rows are expected to arrive
            // through the cache observer.
            val result = playHistoryRepository.pageHistory(
                pageNum = PAGE_NUM,
                pageSize = PAGE_SIZE,
                userId = userId,
                null
            )
            result.onSuccess {
                // Success can arrive before the cache emits rows, so this waits briefly for them
                // before deciding that the list is empty.
                val cacheItems = waitForCacheItemsIfNeeded(userId = userId)
                val isEmpty = _uiState.value.items.isEmpty() && cacheItems.isEmpty()
                _uiState.update {
                    it.copy(
                        isFirstLoading = false,
                        isRefreshing = false,
                        hasListReady = true,
                        emptyType = if (isEmpty) PlayHistoryEmptyType.NO_DATA else null
                    )
                }
            }.onFailure { throwable ->
                val isItemsEmpty = _uiState.value.items.isEmpty()
                // Connectivity is checked again after the failure, so a connection lost during the
                // request shows as a network error whatever the resolver says.
                val type = if (!networkStatusProvider.isConnected()) {
                    PlayHistoryEmptyType.NETWORK_ERROR
                } else {
                    RequestErrorMessageResolver.resolveResult(
                        throwable = throwable,
                        defaultMessage = "加载播放历史失败"
                    ).category.toPlayHistoryEmptyType()
                }
                // The error empty state replaces only an empty list. Existing rows stay visible
                // without an error state.
                _uiState.update {
                    it.copy(
                        isFirstLoading = false,
                        isRefreshing = false,
                        hasListReady = true,
                        emptyType = if (isItemsEmpty) type else null
                    )
                }
            }
        }
    }

    /**
     * Returns an empty list at once when rows are already shown. Otherwise it waits up to 300 ms
     * for the first non-empty cache emission, and a timeout also yields an empty list.
     */
    private suspend fun waitForCacheItemsIfNeeded(userId: Long): List<PlayHistoryCacheEntity> {
        if (_uiState.value.items.isNotEmpty()) {
            return emptyList()
        }
        return withTimeoutOrNull(LIST_SETTLE_TIMEOUT_MS) {
            playHistoryRepository.observeCachedHistory(userId).first { it.isNotEmpty() }
        } ?: emptyList()
    }

    private fun startObserveCachedHistory(userId: Long) {
        if (hasStartedObserve) {
            return
        }
        hasStartedObserve = true
        observeHistoryJob?.cancel()
        observeHistoryJob = viewModelScope.launch {
            playHistoryRepository.observeCachedHistory(userId).collect { cacheItems ->
                _uiState.update {
                    // it is the previous state here. An empty emission during a load keeps
                    // emptyType null and leaves the empty decision to loadHistory. An empty
                    // emission after loading has finished, such as after a successful clear, shows
                    // NO_DATA. Any non-empty emission ends the loading flags.
                    it.copy(
                        items = cacheItems.map { cache -> cache.toPlayHistoryItemUi() },
                        isFirstLoading = if (cacheItems.isEmpty()) it.isFirstLoading else false,
                        isRefreshing = if (cacheItems.isEmpty()) it.isRefreshing else false,
                        hasListReady = cacheItems.isNotEmpty() || it.hasListReady,
                        emptyType = if (cacheItems.isEmpty() && !it.isFirstLoading && !it.isRefreshing) {
                            PlayHistoryEmptyType.NO_DATA
                        } else {
                            null
                        }
                    )
                }
            }
        }
    }

    /**
     * OTHER is shown the same way as SERVER.
     */
    private fun RequestErrorCategory.toPlayHistoryEmptyType(): PlayHistoryEmptyType {
        return when (this) {
            RequestErrorCategory.NETWORK -> PlayHistoryEmptyType.NETWORK_ERROR
            RequestErrorCategory.SERVER -> PlayHistoryEmptyType.SERVER_MAINTENANCE
            RequestErrorCategory.OTHER -> PlayHistoryEmptyType.SERVER_MAINTENANCE
        }
    }

    /**
     * A title that is null or blank after trimming becomes the fixed placeholder text. The unnamed
     * null argument is passed positionally as written.
     */
    internal fun PlayHistoryCacheEntity.toPlayHistoryItemUi(): PlayHistoryItemUi {
        return PlayHistoryItemUi(
            historyId = historyId,
            targetType = targetType,
            targetId = targetId,
            contentType = contentType,
            title = title?.trim().orEmpty().ifBlank { "未命名内容" },
            subtitle = buildSubtitle(this),
            coverUrl = cover?.trim().orEmpty(),
            null,
            colorHex = buildColor(targetType, contentType),
            backgroundColor = backgroundColor?.trim(),
            sound1IconCode = iconCode1?.trim(),
            sound2IconCode = iconCode2?.trim(),
            sound3IconCode = iconCode3?.trim(),
            sound1Name = soundName1?.trim(),
            sound2Name = soundName2?.trim(),
            sound3Name = soundName3?.trim(),
            sound1Id = sound1Id,
            sound2Id = sound2Id,
            sound3Id = sound3Id,
            sound1Volume = sound1Volume,
            sound2Volume = sound2Volume,
            sound3Volume = sound3Volume
        )
    }

    /**
     * Target type 4 is split by content type 1 or 2, each with its own fallback when the brief is
     * blank. Other content types use the trimmed brief as it is. Both mix types get no subtitle.
     */
    private fun buildSubtitle(cache: PlayHistoryCacheEntity): String {
        return when (cache.targetType.toInt()) {
            TARGET_TYPE_COMBINATION_SOUND -> ""
            TARGET_TYPE_MEDITATION -> "冥想合集"
            TARGET_TYPE_STORY -> "故事合集"
            TARGET_TYPE_AUDIO -> {
                when (cache.contentType?.toInt()) {
                    1 -> cache.brief?.trim().orEmpty().ifBlank { "冥想合集" }
                    2 -> cache.brief?.trim().orEmpty().ifBlank { "故事合集" }
                    else -> cache.brief?.trim().orEmpty()
                }
            }
            TARGET_TYPE_USER_COMBINATION_SOUND,
            TARGET_TYPE_TEMP_SOUND_MIX -> ""
            else -> cache.brief?.trim().orEmpty()
        }
    }

    /**
     * Uses the same branching as buildSubtitle. Unknown target types and unknown content types
     * under target 4 fall back to the first color.
     */
    private fun buildColor(targetType: Int, contentType: Int?): String {
        return when (targetType.toInt()) {
            TARGET_TYPE_COMBINATION_SOUND -> "#7F8A88"
            TARGET_TYPE_MEDITATION -> "#8B7AA8"
            TARGET_TYPE_STORY -> "#5F7C99"
            TARGET_TYPE_AUDIO -> {
                when (contentType?.toInt()) {
                    1 -> "#A57B5B"
                    2 -> "#4F6B7A"
                    else -> "#7F8A88"
                }
            }
            TARGET_TYPE_USER_COMBINATION_SOUND,
            TARGET_TYPE_TEMP_SOUND_MIX -> "#6FA3FF"
            else -> "#7F8A88"
        }
    }

    /**
     * Holds only the fields that decide which history row shows as playing, so small playback
     * changes do not reach the collector.
     */
    data class PlayingSnapshot(
        val targetType: Int?,
        val targetId: Long?,
        val contentType: Int?,
        val isAnyPlaying: Boolean
    )

    /**
     * Meditation and story playback map onto target type 4 with content types 1 and 2, the same
     * pairs buildSubtitle uses. A meditation with id 42 that is playing gives (4, 42, 1, true).
     * Preset mixes keep their own target type with a null content type.
     */
    internal fun PlaybackUiState.toPlayingSnapshot(): PlayingSnapshot {
        return when {
            contentType == ContentType.MEDITATION && contentId != null ->
                PlayingSnapshot(TARGET_TYPE_AUDIO, contentId, 1, isAnyPlaying)
            contentType == ContentType.STORY && contentId != null ->
                PlayingSnapshot(TARGET_TYPE_AUDIO, contentId, 2, isAnyPlaying)
            presetMixId != null && presetMixTargetType != null ->
                PlayingSnapshot(presetMixTargetType, presetMixId, null, isAnyPlaying)
            else -> PlayingSnapshot(null, null, null, isAnyPlaying)
        }
    }

    /**
     * Rebuilds a temporary sound mix from the three sound slots on the row. It throws when the row
     * is not type 6, or when no track survives filtering, so the caller can report the failure.
     */
    internal suspend fun restoreTempMix(item: PlayHistoryItemUi) {
        if (item.targetType.toInt() != TARGET_TYPE_TEMP_SOUND_MIX) {
            throw IllegalStateException(MSG_AUDIO_RESOURCE_UNAVAILABLE)
        }
        // Empty slots and non-positive ids are dropped, a missing volume becomes 100, and volumes
        // are clamped to 0..100. Slots (7, null, 0) with volumes (null, 50, 80) give [(7, 100)],
        // and a volume of 150 becomes 100.
        val mixTracks = listOf(
            item.sound1Id to (item.sound1Volume ?: 100),
            item.sound2Id to (item.sound2Volume ?: 100),
            item.sound3Id to (item.sound3Volume ?: 100)
        ).filter { it.first != null && it.first!! > 0L }
            .map { (soundId, volume) -> soundId!! to volume.coerceIn(0, 100) }
            .take(3)

        if (mixTracks.isEmpty()) {
            throw IllegalStateException(MSG_AUDIO_RESOURCE_UNAVAILABLE)
        }

        // The dao takes Int ids, while the map is keyed by Long so it can be looked up with the
        // slot ids.
        val soundMap = soundDao.getByIdsOnce(mixTracks.map { it.first.toInt() }).associateBy { it.id.toLong() }
        // A track is skipped when its sound is missing, its isEnabled is not 1, or its resource
        // fails to resolve. The remaining tracks still play.
        val tracks = mixTracks.mapNotNull { (soundId, volume) ->
            val sound = soundMap[soundId] ?: return@mapNotNull null
            if (sound.isEnabled != 1) return@mapNotNull null
            val resource = runCatching { playbackResourceRepository.resolveSound(sound.id) }.getOrNull() ?: return@mapNotNull null
            // Volume is scaled to 0..1, so 40 becomes 0.4. A preview resource disables looping and
            // carries its preview length.
            ResolvedTempMixTrack(
                soundId = soundId,
                uri = resource.uri,
                title = sound.name,
                volume = volume / 100f,
                iconCode = sound.iconCode,
                colorHex = sound.color,
                startPaused = volume <= 0,
                allowLoop = !resource.info.isPreviewPlayback(),
                isPreview = resource.info.isPreviewPlayback(),
                previewDurationSec = resource.info.previewSecondsOrNull()
            )
        }

        if (tracks.isEmpty()) {
            throw IllegalStateException(MSG_AUDIO_RESOURCE_UNAVAILABLE)
        }

        // Current noise fades out over 150 ms, and the 180 ms wait lets the fade finish before the
        // new tracks start.
        playback.stopAllWhiteNoise(fadeOutMs = 150L)
        delay(180)
        tracks.forEach { track ->
            playback.playWhiteNoise(
                soundId = track.soundId,
                uri = track.uri,
                title = track.title,
                volume = track.volume,
                fadeInMs = 300L,
                setAsBackground = false,
                iconCode = track.iconCode,
                colorHex = track.colorHex,
                allowLoop = track.allowLoop,
                isPreview = track.isPreview,
                previewDurationSec = track.previewDurationSec
            )
            // A zero-volume track is started and then toggled once right away, matching its
            // startPaused flag.
            if (track.startPaused) {
                playback.toggleWhiteNoise(track.soundId)
            }
        }
    }

    private data class ResolvedTempMixTrack(
        val soundId: Long,
        val uri: Uri,
        val title: String?,
        val volume: Float,
        val iconCode: String?,
        val colorHex: String?,
        val startPaused: Boolean,
        val allowLoop: Boolean,
        val isPreview: Boolean,
        val previewDurationSec: Int?
    )

    override fun onCleared() {
        super.onCleared()
        /**
         * The job runs in viewModelScope, which is also cancelled when the ViewModel is cleared.
         */
        observeHistoryJob?.cancel()
    }

    companion object {
        private const val PAGE_NUM = 1
        /**
         * Only the first page of 100 entries is requested.
         */
        private const val PAGE_SIZE = 100

        /**
         * Target type codes as stored on history rows. Type 4 is paired with content type 1 or 2
         * in the mapping functions above.
         */
        private const val TARGET_TYPE_COMBINATION_SOUND = 1
        private const val TARGET_TYPE_MEDITATION = 2
        private const val TARGET_TYPE_STORY = 3
        private const val TARGET_TYPE_AUDIO = 4
        private const val TARGET_TYPE_USER_COMBINATION_SOUND = 5
        private const val TARGET_TYPE_TEMP_SOUND_MIX = 6
        /**
         * The play start wait and the short cache settle wait used after a successful page load.
         */
        private const val PLAY_START_TIMEOUT_MS = 8_000L
        private const val LIST_SETTLE_TIMEOUT_MS = 300L
        private const val MSG_AUDIO_RESOURCE_UNAVAILABLE = "当前音频暂不可用"
        private const val MSG_CONTENT_REMOVED_FROM_HISTORY = "内容已下架，已从播放历史中移除"
        /**
         * A business error code that marks the content as gone, which leads to the row being
         * purged.
         */
        private const val CONTENT_GONE_CODE = 410
    }
}
