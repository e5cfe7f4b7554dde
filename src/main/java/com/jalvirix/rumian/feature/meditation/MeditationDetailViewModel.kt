/*
 * Drives a meditation detail screen: it loads the meditation, its mentors and the selected
 * mentor's audio tracks, tracks the favorite flag, and forwards play, pause and favorite taps to
 * the playback and favorite layers. All screen data lives in one MeditationDetailUiState flow that
 * several long-running collectors write to, while one-off toasts and navigation go out through a
 * separate effect flow. currentMeditationId links the collectors: late results for another
 * meditation are dropped, and selectMentor and toggleFavorite do nothing until load has set it.
 * Each kind of collector is kept in a Job field and cancelled before it is replaced, so only one
 * runs at a time.
 */
package com.jalvirix.rumian.feature.meditation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.core.common.formatter.DurationFormatter
import com.jalvirix.rumian.data.repository.content.ensureAudios
import com.jalvirix.rumian.feature.content.toMentorSelectorUi
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MeditationDetailViewModel @Inject constructor(
    private val contentCollectionRepository: com.jalvirix.rumian.data.repository.content.ContentCollectionRepository,
    private val contentMentorRepository: com.jalvirix.rumian.data.repository.content.ContentMentorRepository,
    internal val playback: com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager,
    private val contentPlaybackLauncher: com.jalvirix.rumian.capability.playback.launcher.ContentPlaybackLauncher,
    private val favoriteRepository: com.jalvirix.rumian.data.repository.favorite.FavoriteRepository,
    private val userSessionManager: com.jalvirix.rumian.core.network.UserSessionManager,
) : ViewModel() {

    /**
     * Several coroutines write here; update re-applies its lambda on contention, so each writer's
     * copy keeps fields changed by the others.
     */
    private val _uiState = MutableStateFlow(MeditationDetailUiState())
    val uiState: StateFlow<MeditationDetailUiState> = _uiState
    /**
     * Created with no replay or buffer, so an effect emitted while nothing collects is lost rather
     * than delivered later.
     */
    private val _effect = MutableSharedFlow<MeditationDetailUiEffect>()
    val effect: SharedFlow<MeditationDetailUiEffect> = _effect.asSharedFlow()

    /**
     * Zero means no meditation has been loaded; the public actions return early while it is zero
     * or negative.
     */
    private var currentMeditationId: Long = 0L

    private var mentorCollectJob: Job? = null
    private var audioCollectJob: Job? = null

    /**
     * Cached from the session so that track mapping in observeAudiosForMentor can compute locks
     * without suspending.
     */
    private var hasVipAccess: Boolean = false
    /**
     * Suppresses repeating the same favorite error toast; toggleFavorite clears it at the start of
     * each attempt.
     */
    private var lastActionErrorMessage: String? = null
    private var observeFavoriteStatusJob: Job? = null

    /**
     * Cancelling first keeps a single collector, so a previous user or target cannot overwrite
     * isFavorited.
     */
    private fun startObserveFavoriteStatus(userId: Long, targetType: Int, targetId: Long) {
        observeFavoriteStatusJob?.cancel()
        observeFavoriteStatusJob = viewModelScope.launch {
            favoriteRepository
                .observeFavoriteStatus(userId = userId, targetType = targetType, targetId = targetId)
                .distinctUntilChanged()
                .collectLatest { local ->
                    _uiState.update { it.copy(isFavorited = local) }
                }
        }
    }

    /**
     * Both observers start before any load, so the bottom bar reflects meditation playback begun
     * on another screen.
     */
    init {
        observePlaybackState()
        observeVipAccessState()
    }

    private fun observePlaybackState() {
        viewModelScope.launch {
            // This collector writes _uiState, which feeds back into its own input;
            // distinctUntilChanged on tracks stops that write from recomputing the bar when only
            // other fields changed.
            combine(playback.state, _uiState.map { it.tracks }.distinctUntilChanged()) { state, tracks ->
                    val isMeditation = state.contentType == com.jalvirix.rumian.capability.playback.model.ContentType.MEDITATION
                    // The mini bar shows for any active meditation, even one that is not on this
                    // page.
                    val showMini = isMeditation && state.isContentActive && state.contentId != null

                    val playing = isMeditation && state.isContentPlaying
                    // The player is on the meditation shown on this page when its audio is one of
                    // this page's tracks.
                    val onThisMeditation = isMeditation && state.contentId != null &&
                        tracks.any { it.audioId == state.contentId }
                    // Both ids are null unless the playing audio belongs to this page, so tracks
                    // are highlighted only for this meditation.
                    val selectedId = currentMeditationId.takeIf { onThisMeditation }
                    val playingAudioId = state.contentId?.takeIf { onThisMeditation }
                    // playingAudioId is either null or a copy of state.contentId, so this is true
                    // exactly when playingAudioId is non-null.
                    val playingAudioExists = playingAudioId?.let { id -> state.contentId == id } == true

                    // Example: position 30000 and duration 120000 give 25f; a zero duration yields
                    // 0f instead of dividing by zero.
                    val totalMs = if (isMeditation && playingAudioExists) state.contentDurationMs else 0L
                    val posMs = if (isMeditation && playingAudioExists) state.contentPositionMs else 0L
                    val pct = if (totalMs > 0) (posMs.toFloat() / totalMs.toFloat()) * 100f else 0f

                    MeditationBottomBarUi(
                        audioId = state.contentId,
                        isVisible = showMini,
                        isPlaying = playing,
                        selectedMeditationId = selectedId,
                        playingAudioId = playingAudioId,
                        progress = pct,
                    )
                }
                .distinctUntilChanged()
                .collectLatest { bottom ->
                    _uiState.update { it.copy(mini = bottom, playingAudioId = bottom.playingAudioId, isPlaying = bottom.isPlaying) }
                }
        }
    }

    private fun observeVipAccessState() {
        viewModelScope.launch {
            // hasVipAccess is written before the relock below, so tracks mapped afterwards see the
            // same value.
            userSessionManager.sessionFlow.collectLatest { session ->
                hasVipAccess = session.isLoggedIn && session.isVip
                // Tracks already listed are relocked for the new access value.
                _uiState.update { state ->
                    state.copy(
                        tracks = state.tracks.map { track ->
                            track.copy(isLockedForUser = track.isVipOnly && !hasVipAccess)
                        },
                    )
                }
            }
        }
    }

    fun load(meditationId: Long) {
        // A repeat call is skipped only once content has arrived; if an earlier load is still
        // pending with meditation null, everything restarts.
        if (currentMeditationId == meditationId && _uiState.value.meditation != null) return
        currentMeditationId = meditationId
        // Clearing old data first keeps the previous meditation's tracks and mentors from showing
        // under the new id.
        _uiState.update { it.copy(meditation = null, tracks = emptyList(), mentors = emptyList(), selectedMentorId = null, isMentorLoading = true) }

        observeMentors(meditationId)
        // The cached copy is shown at once; the network refresh below then triggers a second local
        // read, which also runs when the refresh failed and a toast was shown.
        loadLocalContent(meditationId)
        viewModelScope.launch {
            runCatching { contentMentorRepository.refreshDetail(CONTENT_TYPE_MEDITATION, meditationId) }
                .onFailure { throwable ->
                    val message = com.jalvirix.rumian.core.network.RequestErrorMessageResolver.resolve(throwable, "内容详情加载失败")
                    _effect.emit(MeditationDetailUiEffect.ShowToast(message))
                }
            loadLocalContent(meditationId)
        }
        loadFavoriteStatus(meditationId)
    }

    private fun loadLocalContent(meditationId: Long) {
        viewModelScope.launch {
            val content = contentCollectionRepository.getMeditationById(meditationId)
            // The id check sits inside update so a result that arrives after the user opened
            // another meditation is discarded.
            _uiState.update { if (currentMeditationId == meditationId) it.copy(meditation = content) else it }
        }
    }

    private fun observeMentors(meditationId: Long) {
        mentorCollectJob?.cancel()
        mentorCollectJob = viewModelScope.launch {
            contentMentorRepository.observeMentors(CONTENT_TYPE_MEDITATION, meditationId).collectLatest { mentors ->
                val entities = mentors.sortedBy { it.mentorSort }
                val previous = _uiState.value.selectedMentorId
                val selected =
                    previous
                        ?.let { currentId -> entities.firstOrNull { it.id == currentId }?.id }
                        ?: entities.firstOrNull()?.id

                // Loading stays on if it already was or the selection changed, and is off when
                // there is no mentor; an unchanged selection leaves an idle state idle.
                _uiState.update {
                    it.copy(
                        mentors = entities.map { m ->
                            m.toMentorSelectorUi(selectedMentorId = selected)
                        },
                        selectedMentorId = selected,
                        // With no mentor there is no audio list to wait for.
                        isMentorLoading = selected != null && (it.isMentorLoading || selected != previous),
                    )
                }

                // Audio collection restarts only when the selection changes; on the first emission
                // previous is null, so the first mentor always starts it.
                if (selected != null && selected != previous) {
                    observeAudiosForMentor(meditationId, selected)
                    refreshAudiosForMentor(meditationId, selected, force = true)
                }
            }
        }
    }

    fun selectMentor(mentorId: Long) {
        // Rejects invalid ids and calls made before load has set a meditation.
        if (mentorId <= 0 || currentMeditationId <= 0) return

        // 已经是当前选中的导师，则不重复刷新
        if (_uiState.value.selectedMentorId == mentorId) return

        // 立即切换 UI 选中态
        _uiState.update { state ->
            state.copy(
                isMentorLoading = true,
                selectedMentorId = mentorId,
                mentors = state.mentors.map { it.copy(selected = it.id == mentorId) }
            )
        }

        // Because selectedMentorId was set just above, a later mentor list emission sees it as
        // previous and does not start a second audio collection.
        observeAudiosForMentor(currentMeditationId, mentorId)
        refreshAudiosForMentor(currentMeditationId, mentorId, force = true)
    }

    private fun observeAudiosForMentor(meditationId: Long, mentorId: Long) {
        // Cancelling the old collection keeps tracks of the previously selected mentor from
        // overwriting the new list.
        audioCollectJob?.cancel()
        audioCollectJob = viewModelScope.launch {
            contentMentorRepository.observeAudios(CONTENT_TYPE_MEDITATION, meditationId, mentorId)
                .collectLatest { audios ->
                    _uiState.update {
                        it.copy(
                            isMentorLoading = false,
                            // A chapterNo of zero or less falls back to list position, so index 2
                            // becomes number 3.
                            tracks = audios.mapIndexed { index, audio ->
                                val chapter = audio.chapterNo.takeIf { no -> no > 0 } ?: (index + 1)
                                // The VIP flag arrives as an integer; only the value 1 marks a
                                // track as VIP-only.
                                val vipOnly = audio.isVipOnly == 1
                                TrackUi(
                                    audioId = audio.id,
                                    index = chapter,
                                    title = audio.title.orEmpty(),
                                    durationText = DurationFormatter.minutesLabel(audio.duration),
                                    isVipOnly = vipOnly,
                                    isLockedForUser = vipOnly && !hasVipAccess,
                                )
                            }
                        )
                    }
                }
        }
    }

    /**
     * Both callers pass force = true; a thrown error and a false result are handled alike, with
     * one toast, and loading is cleared either way.
     */
    private fun refreshAudiosForMentor(meditationId: Long, mentorId: Long, force: Boolean) {
        viewModelScope.launch {
            val ok = runCatching {
                contentMentorRepository.ensureAudios(
                    contentType = CONTENT_TYPE_MEDITATION,
                    contentId = meditationId,
                    mentorId = mentorId,
                    ttlMs = AUDIO_TTL_MS,
                    force = force,
                )
            }.getOrDefault(false)
            if (!ok) {
                _effect.emit(MeditationDetailUiEffect.ShowToast("导师声音加载失败"))
            }
            _uiState.update { it.copy(isMentorLoading = false) }
        }
    }

    private fun loadFavoriteStatus(meditationId: Long) {
        // 收藏状态查询失败：
        // - 不影响页面展示；
        // - 仅更新 errorMessage 供 UI 侧展示状态文案；
        // - 不弹出 toast。
        viewModelScope.launch {
            // The session is read once, so logging in later does not rerun this check until load
            // is called again.
            val session = userSessionManager.sessionFlow.first()
            // A signed-out user gets a cleared favorite state and no observer, which also stops
            // one left from a previous user.
            if (!session.isLoggedIn || session.userId <= 0) {
                observeFavoriteStatusJob?.cancel()
                _uiState.update {
                    it.copy(
                        favoriteSyncing = false,
                        isFavorited = false,
                        favoriteSubmitting = false,
                        favoriteErrorMessage = null,
                    )
                }
                return@launch
            }

            // The local observer is started before the remote query so the flag shows cached data
            // while syncing; the query's success value is not read here, and isFavorited changes
            // only through that observer.
            startObserveFavoriteStatus(
                userId = session.userId,
                targetType = FAVORITE_TARGET_TYPE_MEDITATION,
                targetId = meditationId
            )

            _uiState.update { it.copy(favoriteSyncing = true, favoriteErrorMessage = null) }
            favoriteRepository.getFavoriteStatus(
                userId = session.userId,
                targetType = FAVORITE_TARGET_TYPE_MEDITATION,
                targetId = meditationId
            ).onFailure { throwable ->
                _uiState.update {
                    it.copy(
                        favoriteErrorMessage = com.jalvirix.rumian.core.network.RequestErrorMessageResolver.resolve(
                            throwable,
                            "收藏状态查询失败"
                        )
                    )
                }
            }
            // Syncing ends whether the query succeeded or failed.
            _uiState.update { it.copy(favoriteSyncing = false) }
        }
    }

    /**
     * Whitespace-only messages and a repeat of the last shown message produce no toast.
     */
    private suspend fun emitActionError(message: String) {
        val trimmed = message.trim()
        if (trimmed.isBlank()) return
        if (trimmed == lastActionErrorMessage) return
        lastActionErrorMessage = trimmed
        _effect.emit(MeditationDetailUiEffect.ShowToast(trimmed))
    }

    fun toggleFavorite() {
        viewModelScope.launch {
            // No suspension lies between the submitting check and its set below, so a second tap
            // during an in-flight toggle is ignored.
            if (currentMeditationId <= 0) return@launch
            if (_uiState.value.favoriteSubmitting) return@launch
            _uiState.update { it.copy(favoriteSubmitting = true) }

            val session = userSessionManager.sessionFlow.first()
            // Without a valid session the guard is released and the screen is sent to login
            // instead.
            if (!session.isLoggedIn || session.userId <= 0) {
                _uiState.update { it.copy(favoriteSubmitting = false) }
                _effect.emit(MeditationDetailUiEffect.NavigateToLogin)
                return@launch
            }

            startObserveFavoriteStatus(
                userId = session.userId,
                targetType = FAVORITE_TARGET_TYPE_MEDITATION,
                targetId = currentMeditationId
            )

            _uiState.update { it.copy(favoriteSubmitting = true, favoriteErrorMessage = null) }

            // 收藏/取消收藏：失败直接回滚 UI 并提示
            lastActionErrorMessage = null
            // The target is the inverse of what the screen shows now, e.g. false becomes true and
            // leads to addFavorite.
            val current = _uiState.value.isFavorited
            val target = !current

            // 乐观更新 UI + 本地缓存
            _uiState.update { it.copy(isFavorited = target) }
            // The local store gets the optimistic value too, so the observer started above does
            // not flip the flag back while the request runs.
            favoriteRepository.upsertLocalFavoriteStatus(
                userId = session.userId,
                targetType = FAVORITE_TARGET_TYPE_MEDITATION,
                targetId = currentMeditationId,
                favorited = target,
            )

            // A currently favorited item is cancelled; otherwise it is added.
            val result = if (current) {
                favoriteRepository.cancelFavorite(
                    userId = session.userId,
                    targetType = FAVORITE_TARGET_TYPE_MEDITATION,
                    targetId = currentMeditationId
                )
            } else {
                favoriteRepository.addFavorite(
                    userId = session.userId,
                    targetType = FAVORITE_TARGET_TYPE_MEDITATION,
                    targetId = currentMeditationId
                )
            }

            // On failure both the screen and the local store return to the previous value, and the
            // message goes into state and, once per attempt, a toast.
            result.onFailure { throwable ->
                // 失败回滚
                _uiState.update { it.copy(isFavorited = current) }
                favoriteRepository.upsertLocalFavoriteStatus(
                    userId = session.userId,
                    targetType = FAVORITE_TARGET_TYPE_MEDITATION,
                    targetId = currentMeditationId,
                    favorited = current,
                )
                val message = com.jalvirix.rumian.core.network.RequestErrorMessageResolver.resolve(throwable, "收藏操作失败")
                _uiState.update { it.copy(favoriteErrorMessage = message) }
                emitActionError(message)
            }

            // Submitting is released on success and on failure, which lets the next toggle
            // through.
            _uiState.update { it.copy(favoriteSubmitting = false) }
        }
    }

    fun playAudioFromDetail(audioId: Long) {
        viewModelScope.launch {
            // Non-positive ids are ignored.
            if (audioId <= 0L) return@launch

            val state = playback.state.value
            // Tapping the audio that is already loaded does not restart it: a preview opens the
            // full player, otherwise playback pauses or resumes.
            if (state.contentType == ContentType.MEDITATION && state.contentId == audioId) {
                when {
                    state.isContentPreviewActive -> {
                        _effect.emit(
                            MeditationDetailUiEffect.NavigateToPlayer(
                                "meditation",
                                audioId
                            )
                        )
                    }
                    state.isContentPlaying -> playback.pauseContent()
                    else -> playback.resumeContent()
                }
                return@launch
            }

            // Any other audio is started fresh; if starting fails, a toast is shown and the player
            // is not opened.
            val result = runCatching {
                contentPlaybackLauncher.launch(ContentType.MEDITATION, audioId)
            }

            result.onFailure { throwable ->
                val message = com.jalvirix.rumian.core.network.RequestErrorMessageResolver.resolve(
                    throwable,
                    "音频播放失败"
                )
                _effect.emit(MeditationDetailUiEffect.ShowToast(message))
                return@launch
            }

            _effect.emit(
                MeditationDetailUiEffect.NavigateToPlayer(
                    "meditation",
                    audioId
                )
            )
        }
    }

    /**
     * Acts only when this exact audio is the current meditation content; any other id is ignored.
     */
    fun togglePlayPauseInDetail(audioId: Long) {
        viewModelScope.launch {
            val state = playback.state.value
            if (state.contentType != com.jalvirix.rumian.capability.playback.model.ContentType.MEDITATION) return@launch
            if (state.contentId != audioId) return@launch

            if (state.isContentPlaying) {
                playback.pauseContent()
            } else {
                playback.resumeContent()
            }
        }
    }

    /**
     * Returns at once whether the tap was handled; the pause-or-resume choice uses the snapshot
     * taken here, not the state at the time the coroutine runs.
     */
    fun tryToggleFromBottomButton(): Boolean {
        val state = playback.state.value
        if (state.contentType == com.jalvirix.rumian.capability.playback.model.ContentType.MEDITATION) {
            viewModelScope.launch {
                if (state.isContentPlaying) {
                    playback.pauseContent()
                } else {
                    playback.resumeContent()
                }
            }
            return true
        }
        return false
    }

    /**
     * viewModelScope is also cancelled when the ViewModel is cleared, so these calls end the same
     * collectors explicitly.
     */
    override fun onCleared() {
        super.onCleared()
        mentorCollectJob?.cancel()
        audioCollectJob?.cancel()
        observeFavoriteStatusJob?.cancel()
    }

    companion object {
        /**
         * Passed as the content type in every mentor, detail and audio repository call.
         */
        private const val CONTENT_TYPE_MEDITATION = 1
        /**
         * 6 × 60 × 60 × 1000 = 21,600,000 ms, i.e. six hours, given to ensureAudios as its TTL.
         */
        private const val AUDIO_TTL_MS = 6 * 60 * 60 * 1000L
        /**
         * Passed as the target type in every favorite repository call.
         */
        private const val FAVORITE_TARGET_TYPE_MEDITATION = 2
    }
}
