/*
 * Runs a story detail screen: it loads a story, its mentors and the selected mentor's audio tracks
 * from repositories, tracks whether the story is favorited, and sends play and pause taps to the
 * shared playback manager. Screen data lives in one StoryDetailUiState held by _uiState, while
 * one-off toasts and navigation go out through the effect flow. load(storyId) is the entry point:
 * it resets the state, starts mentor observation (which picks a mentor, then starts audio
 * observation and an audio refresh) and starts favorite loading. Long-lived collectors are kept in
 * Job fields and cancelled before each restart, and currentStoryId lets late results for an
 * earlier story be dropped. The playback and session collectors started in init keep the playing
 * marker and the VIP lock flags up to date.
 */
package com.jalvirix.rumian.feature.story

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.launcher.ContentPlaybackLauncher
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.data.repository.content.ContentCollectionRepository
import com.jalvirix.rumian.data.repository.content.ContentMentorRepository
import com.jalvirix.rumian.data.repository.content.ensureAudios
import com.jalvirix.rumian.data.repository.favorite.FavoriteRepository
import com.jalvirix.rumian.feature.content.toMentorSelectorUi
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * Every dependency is injected, and collection starts in init, so the screen can collect uiState
 * and effect before load is called.
 */
class StoryDetailViewModel @Inject constructor(
    private val contentCollectionRepository: ContentCollectionRepository,
    private val contentMentorRepository: ContentMentorRepository,
    internal val playback: AudioPlaybackManager,
    private val contentPlaybackLauncher: ContentPlaybackLauncher,
    private val favoriteRepository: FavoriteRepository,
    private val userSessionManager: UserSessionManager,
) : ViewModel() {

    private val _uiState = MutableStateFlow(StoryDetailUiState())
    val uiState: StateFlow<StoryDetailUiState> = _uiState

    /**
     * Created with no replay, so an effect emitted while nothing collects is dropped rather than
     * delivered later.
     */
    private val _effect = MutableSharedFlow<StoryDetailUiEffect>()
    val effect: SharedFlow<StoryDetailUiEffect> = _effect.asSharedFlow()

    /**
     * Zero means no story is loaded yet; selectMentor and toggleFavorite do nothing until load
     * sets a positive id.
     */
    private var currentStoryId: Long = 0L
    private var mentorCollectJob: Job? = null
    private var audioCollectJob: Job? = null
    private var observeFavoriteStatusJob: Job? = null
    /**
     * Holds the last toast text sent by emitActionError so the same failure text is not shown
     * twice in a row; toggleFavorite clears it on each attempt.
     */
    private var lastActionErrorMessage: String? = null
    /**
     * Starts false, so the first session that is logged in and VIP differs from it and triggers a
     * re-collect of the audios.
     */
    private var hasVipAccess: Boolean = false

    init {
        observePlaybackState()
        observeVipAccessState()
    }

    private fun observePlaybackState() {
        viewModelScope.launch {
            playback.state
                .map { state ->
                    // Only a playing story audio counts as the current one on this page
                    if (state.contentType == ContentType.STORY && state.isContentPlaying) state.contentId else null
                }
                .distinctUntilChanged()
                .collectLatest { playingAudioId ->
                    _uiState.update { state ->
                        state.copy(
                            isPlaying = playingAudioId != null,
                            playingAudioId = playingAudioId,
                        )
                    }
                }
        }
    }

    private fun observeVipAccessState() {
        viewModelScope.launch {
            userSessionManager.sessionFlow.collectLatest { session ->
                val vip = session.isLoggedIn && session.isVip
                // Equal values return early, so repeated session emissions with unchanged access
                // do not restart the audio collector.
                if (vip == hasVipAccess) return@collectLatest
                hasVipAccess = vip
                // Re-collect the current mentor's audios so the lock flags use the new access.
                val mentorId = _uiState.value.selectedMentorId ?: return@collectLatest
                // If no story is loaded yet, only the flag is stored, and later audio collections
                // read it when they emit.
                if (currentStoryId > 0L) observeAudiosForMentor(currentStoryId, mentorId)
            }
        }
    }

    fun load(storyId: Long) {
        // Calling again for the same story is ignored once the story is shown; while story is
        // still null, the same id loads again.
        if (currentStoryId == storyId && _uiState.value.story != null) return
        currentStoryId = storyId
        // Clears the previous story's content before anything new arrives, so old tracks and
        // mentors never show under a new id.
        _uiState.update {
            it.copy(
                story = null,
                mentors = emptyList(),
                tracks = emptyList(),
                selectedMentorId = null,
                isMentorLoading = true,
            )
        }
        // Mentor observation starts before the network refresh, so cached mentors can appear at
        // once and refreshed rows come through the same flow.
        observeMentors(storyId)
        loadLocalContent(storyId)
        viewModelScope.launch {
            // A failed refresh only produces a toast; the local reread below still runs, so cached
            // content stays visible.
            runCatching { contentMentorRepository.refreshDetail(CONTENT_TYPE_STORY, storyId) }
                .onFailure { throwable ->
                    _effect.emit(
                        StoryDetailUiEffect.ShowToast(
                            RequestErrorMessageResolver.resolve(throwable, "内容详情加载失败"),
                        ),
                    )
                }
            // 刷新后重新读取本地数据，保证页面展示最新缓存
            loadLocalContent(storyId)
        }
        loadFavoriteStatus(storyId)
    }

    private fun loadLocalContent(storyId: Long) {
        viewModelScope.launch {
            val story = contentCollectionRepository.getStoryById(storyId)
            // If load was called for another story while this read was pending, currentStoryId no
            // longer matches and the result is discarded.
            _uiState.update { if (currentStoryId == storyId) it.copy(story = story) else it }
        }
    }

    private fun observeMentors(storyId: Long) {
        // Only one mentor collector may run; the previous story's collector is cancelled before
        // the new one starts.
        mentorCollectJob?.cancel()
        mentorCollectJob = viewModelScope.launch {
            contentMentorRepository.observeMentors(CONTENT_TYPE_STORY, storyId)
                .collectLatest { mentors ->
                    val currentMentorId = _uiState.value.selectedMentorId
                    // Keeps the current selection if the new list still contains it, otherwise
                    // falls back to the first mentor. Example: selected 7 with new list [3, 5]
                    // selects 3.
                    val selectedMentor = mentors.firstOrNull { it.id == currentMentorId } ?: mentors.firstOrNull()
                    // An empty mentor list clears tracks and the narrator and ends loading,
                    // because no audio query can be made without a mentor.
                    if (selectedMentor == null) {
                        _uiState.update {
                            it.copy(
                                mentors = emptyList(),
                                selectedMentorId = null,
                                tracks = emptyList(),
                                narratorName = "",
                                isMentorLoading = false,
                            )
                        }
                        return@collectLatest
                    }

                    // Builds the narrator labels: with title "A" and name "B" the result is ["A",
                    // "B"], joined as "A · B"; a blank title gives just ["B"]; a blank title and
                    // name give an empty list and an empty narrator.
                    val labels = selectedMentor.title
                        ?.takeIf { it.isNotBlank() }
                        ?.let { listOf(it, selectedMentor.name.takeIf(String::isNotBlank)).filterNotNull() }
                        ?: selectedMentor.name.takeIf(String::isNotBlank)?.let { listOf(it) }
                        ?: emptyList()

                    _uiState.update {
                        it.copy(
                            mentors = mentors.map { mentor ->
                                mentor.toMentorSelectorUi(selectedMentorId = selectedMentor.id)
                            },
                            selectedMentorId = selectedMentor.id,
                            narratorName = labels.joinToString(" · "),
                            isMentorLoading = true,
                        )
                    }
                    observeAudiosForMentor(storyId, selectedMentor.id)
                    // force is true when the selection changed, including the first emission where
                    // currentMentorId is null, and false when the same mentor comes back in a
                    // re-emitted list.
                    refreshAudiosForMentor(storyId, selectedMentor.id, force = currentMentorId != selectedMentor.id)
                }
        }
    }

    fun selectMentor(mentorId: Long) {
        // Ignores invalid ids and calls made before load; choosing the mentor that is already
        // selected is also a no-op.
        if (mentorId <= 0L || currentStoryId <= 0L) return
        val currentMentorId = _uiState.value.selectedMentorId
        if (currentMentorId == mentorId) return

        // The label is built from the mentor row already in state; if the id is not in the list,
        // narratorName becomes null, and it also becomes null when both title and name are blank.
        val target = _uiState.value.mentors.firstOrNull { it.id == mentorId }
        _uiState.update { state ->
            state.copy(
                selectedMentorId = mentorId,
                mentors = state.mentors.map { mentor -> mentor.copy(selected = mentor.id == mentorId) },
                narratorName = target?.let { mentor ->
                    listOfNotNull(
                        mentor.title?.takeIf(String::isNotBlank),
                        mentor.name.takeIf(String::isNotBlank),
                    ).joinToString(" · ").ifBlank { null }
                },
                isMentorLoading = true,
            )
        }
        // Restarting the audio collector drops the previous mentor's tracks flow, and force = true
        // always asks for a refresh for an explicit choice.
        observeAudiosForMentor(currentStoryId, mentorId)
        refreshAudiosForMentor(currentStoryId, mentorId, force = true)
    }

    private fun observeAudiosForMentor(storyId: Long, mentorId: Long) {
        // Only one audio collector may run; the previous mentor's or story's collector is
        // cancelled first.
        audioCollectJob?.cancel()
        audioCollectJob = viewModelScope.launch {
            // The id is the audio id, which matches the id compared against the playback state.
            // The lock uses hasVipAccess as it is at emission; a change of access re-collects.
            contentMentorRepository.observeAudios(CONTENT_TYPE_STORY, storyId, mentorId)
                .collectLatest { audios ->
                    _uiState.update { state ->
                        state.copy(
                            tracks = audios.mapIndexed { idx, audio ->
                                val vipOnly = audio.isVipOnly == 1
                                StoryTrackUi(
                                    audioId = audio.id,
                                    // Falls back to the 1-based list position when no chapter number is set
                                    index = if (audio.chapterNo > 0) audio.chapterNo else (idx + 1),
                                    title = audio.title ?: "",
                                    durationText = formatDuration(audio.duration),
                                    isVipOnly = vipOnly,
                                    isLockedForUser = vipOnly && !hasVipAccess,
                                )
                            },
                            isMentorLoading = false,
                        )
                    }
                }
        }
    }

    /**
     * Runs independently of the audio collector: any rows the repository writes reach the screen
     * through observeAudiosForMentor, and this coroutine only reports failure and ends loading.
     */
    private fun refreshAudiosForMentor(storyId: Long, mentorId: Long, force: Boolean) {
        viewModelScope.launch {
            runCatching {
                contentMentorRepository.ensureAudios(
                    contentType = CONTENT_TYPE_STORY,
                    contentId = storyId,
                    mentorId = mentorId,
                    ttlMs = AUDIO_TTL_MS,
                    force = force,
                )
            }.onFailure { throwable ->
                _effect.emit(
                    StoryDetailUiEffect.ShowToast(
                        RequestErrorMessageResolver.resolve(throwable, "内容详情加载失败"),
                    ),
                )
            }
            // Loading is cleared only if this mentor is still selected. Example: if the user
            // switches from mentor 3 to 5 while 3's refresh is pending, 3's completion leaves 5's
            // loading flag alone.
            _uiState.update { if (_uiState.value.selectedMentorId == mentorId) it.copy(isMentorLoading = false) else it }
        }
    }

    /**
     * Each emission from the local favorite flow sets isFavorited and also ends syncing and clears
     * the error, since a value has arrived.
     */
    private fun startObserveFavoriteStatus(userId: Long, targetType: Int, targetId: Long) {
        observeFavoriteStatusJob?.cancel()
        observeFavoriteStatusJob = viewModelScope.launch {
            // distinctUntilChanged skips repeated equal statuses, so an unchanged value does not
            // rewrite state.
            favoriteRepository
                .observeFavoriteStatus(userId = userId, targetType = targetType, targetId = targetId)
                .distinctUntilChanged()
                .collectLatest { isFavorited ->
                    _uiState.update { state ->
                        state.copy(
                            isFavorited = isFavorited,
                            favoriteSyncing = false,
                            favoriteErrorMessage = null,
                        )
                    }
                }
        }
    }

    /**
     * Reads the session once with first(); it does not follow later logins or logouts.
     */
    private fun loadFavoriteStatus(storyId: Long) {
        viewModelScope.launch {
            val session = userSessionManager.sessionFlow.first()
            // A logged-out user, or one with a non-positive user id, gets every favorite flag
            // reset, and the old user's observer is stopped.
            if (!session.isLoggedIn || session.userId <= 0L) {
                observeFavoriteStatusJob?.cancel()
                _uiState.update {
                    it.copy(
                        isFavorited = false,
                        favoriteSyncing = false,
                        favoriteSubmitting = false,
                        favoriteErrorMessage = null,
                    )
                }
                return@launch
            }
            // The local observer starts before the remote query, so a stored status shows while
            // the query runs.
            startObserveFavoriteStatus(userId = session.userId, targetType = TARGET_TYPE_STORY, targetId = storyId)
            _uiState.update {
                it.copy(
                    favoriteSyncing = true,
                    favoriteErrorMessage = null,
                )
            }
            val result = favoriteRepository.getFavoriteStatus(
                userId = session.userId,
                targetType = TARGET_TYPE_STORY,
                targetId = storyId,
            )
            // Only a failure is handled here: the message is shown inline, and isFavorited itself
            // changes only through the observer flow.
            result.onFailure { throwable ->
                val message = RequestErrorMessageResolver.resolve(throwable, "收藏状态查询失败")
                _uiState.update { it.copy(favoriteErrorMessage = message) }
            }
            // Syncing ends whether the query succeeded or failed.
            _uiState.update { it.copy(favoriteSyncing = false) }
        }
    }

    /**
     * Trims the text, then drops it if it is blank or the same as the last toast sent.
     */
    private suspend fun emitActionError(throwableMessage: String) {
        val message = throwableMessage.trim()
        if (message.isBlank()) return
        if (message == lastActionErrorMessage) return
        lastActionErrorMessage = message
        _effect.emit(StoryDetailUiEffect.ShowToast(message))
    }

    /**
     * Favoriting is optimistic: the new value is shown and stored locally before the request, and
     * both are reverted if the request fails.
     */
    fun toggleFavorite() {
        viewModelScope.launch {
            if (currentStoryId <= 0L) return@launch
            // Ignore taps while a submit is in flight. The flag is set before the session read and
            // cleared when this coroutine finishes.
            if (_uiState.value.favoriteSubmitting) return@launch
            _uiState.update { it.copy(favoriteSubmitting = true) }
            val session = userSessionManager.sessionFlow.first()
            // A logged-out tap clears the submitting flag it just set and sends the user to login
            // instead.
            if (!session.isLoggedIn || session.userId <= 0L) {
                _uiState.update { it.copy(favoriteSubmitting = false) }
                _effect.emit(StoryDetailUiEffect.NavigateToLogin)
                return@launch
            }
            // Restarting the observer with the session's user id makes sure the local write below
            // is reflected even if load ran while logged out.
            startObserveFavoriteStatus(userId = session.userId, targetType = TARGET_TYPE_STORY, targetId = currentStoryId)
            _uiState.update {
                it.copy(
                    favoriteSubmitting = true,
                    favoriteErrorMessage = null,
                )
            }
            // Cleared here so a failure on a new tap shows its toast even if the text matches the
            // previous failure.
            lastActionErrorMessage = null
            val current = _uiState.value.isFavorited
            val nextValue = !current
            _uiState.update { it.copy(isFavorited = nextValue) }
            favoriteRepository.upsertLocalFavoriteStatus(
                userId = session.userId,
                targetType = TARGET_TYPE_STORY,
                targetId = currentStoryId,
                favorited = nextValue,
            )
            // The request follows the pre-toggle value. Example: current false gives nextValue
            // true and calls addFavorite; a failure then restores false in both state and the
            // local store.
            val result = if (current) {
                favoriteRepository.cancelFavorite(
                    userId = session.userId,
                    targetType = TARGET_TYPE_STORY,
                    targetId = currentStoryId,
                )
            } else {
                favoriteRepository.addFavorite(
                    userId = session.userId,
                    targetType = TARGET_TYPE_STORY,
                    targetId = currentStoryId,
                )
            }
            result
                .onFailure { throwable ->
                    _uiState.update { it.copy(isFavorited = current) }
                    favoriteRepository.upsertLocalFavoriteStatus(
                        userId = session.userId,
                        targetType = TARGET_TYPE_STORY,
                        targetId = currentStoryId,
                        favorited = current,
                    )
                    val message = RequestErrorMessageResolver.resolve(throwable, "收藏操作失败")
                    _uiState.update { it.copy(favoriteErrorMessage = message) }
                    emitActionError(message)
                }
            // Reached on success and on failure, so the button always becomes usable again when
            // the coroutine completes.
            _uiState.update { it.copy(favoriteSubmitting = false) }
        }
    }

    /**
     * Tapping the track that is already loaded acts in place: with an active preview it opens the
     * player, if playing it pauses, otherwise it resumes. Any other track is launched and then the
     * player opens.
     */
    fun playAudioFromDetail(audioId: Long) {
        viewModelScope.launch {
            if (audioId <= 0) return@launch
            val st = playback.state.value

            if (st.contentType == ContentType.STORY && st.contentId == audioId) {
                when {
                    st.isContentPreviewActive -> {
                        _effect.emit(StoryDetailUiEffect.NavigateToPlayer(type = "story", id = audioId))
                        return@launch
                    }

                    st.isContentPlaying -> {
                        playback.pauseContent()
                        return@launch
                    }

                    else -> {
                        playback.resumeContent()
                        return@launch
                    }
                }
            }

            // A launch failure becomes a toast and no navigation happens; the player opens only
            // after a launch that returns normally.
            val launchResult = runCatching {
                contentPlaybackLauncher.launch(contentType = ContentType.STORY, audioId = audioId)
            }
            val t = launchResult.exceptionOrNull()
            if (t != null) {
                val msg = RequestErrorMessageResolver.resolve(t, "音频播放失败")
                _effect.emit(StoryDetailUiEffect.ShowToast(msg))
                return@launch
            }

            _effect.emit(StoryDetailUiEffect.NavigateToPlayer(type = "story", id = audioId))
        }
    }

    /**
     * Acts only when the given audio is the story content currently loaded in playback; for any
     * other id the tap does nothing.
     */
    fun togglePlayPauseInDetail(audioId: Long) {
        viewModelScope.launch {
            val derived = playback.state.value
            if (derived.contentType != ContentType.STORY || derived.contentId != audioId) return@launch
            if (derived.isContentPlaying) {
                playback.pauseContent()
            } else {
                playback.resumeContent()
            }
        }
    }

    /**
     * Returns synchronously whether the tap was handled: true when playback holds story content of
     * any id, with the toggle launched in the background; false lets the caller handle the button.
     */
    fun tryToggleFromBottomButton(): Boolean {
        val derived = playback.state.value
        if (derived.contentType != ContentType.STORY) return false

        viewModelScope.launch {
            if (derived.isContentPlaying) {
                playback.pauseContent()
            } else {
                playback.resumeContent()
            }
        }
        return true
    }

    /**
     * Converts seconds to whole minutes rounded down, with at least one minute. Example: 59 gives
     * 1, 125 gives 2, and null or 0 gives an empty string.
     */
    private fun formatDuration(seconds: Int?): String {
        if (seconds == null || seconds <= 0) return ""
        val minute = (seconds / 60).coerceAtLeast(1)
        return "${minute}分钟"
    }

    override fun onCleared() {
        super.onCleared()
        mentorCollectJob?.cancel()
        audioCollectJob?.cancel()
        observeFavoriteStatusJob?.cancel()
    }

    companion object {
        /**
         * Content type code used for the content repository calls, separate from the favorite
         * target code below.
         */
        private const val CONTENT_TYPE_STORY = 2
        private const val TARGET_TYPE_STORY = 3
        /**
         * Six hours in milliseconds (21,600,000), passed to ensureAudios as ttlMs.
         */
        private const val AUDIO_TTL_MS = 6 * 60 * 60 * 1000L
    }
}
