package com.jalvirix.rumian.feature.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.alarm.TimerUiState
import com.jalvirix.rumian.capability.playback.cache.MediaCacheManager
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.capability.playback.session.PlaybackSessionController
import com.jalvirix.rumian.capability.playback.usecase.ContentBackgroundSoundPreparer
import com.jalvirix.rumian.capability.playback.usecase.ResetMixSettingsUseCase
import com.jalvirix.rumian.core.database.dao.AudioDao
import com.jalvirix.rumian.core.database.dao.CombinationSoundDao
import com.jalvirix.rumian.core.database.dao.SoundDao
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.data.repository.content.CombinationSoundRepository
import com.jalvirix.rumian.data.repository.content.ContentCollectionRepository
import com.jalvirix.rumian.data.repository.content.PlaybackResourceRepository
import com.jalvirix.rumian.data.repository.content.SleepBackgroundSoundRepository
import com.jalvirix.rumian.data.repository.content.SoundSyncRepository
import com.jalvirix.rumian.data.repository.content.UserCombinationSoundRepository
import com.jalvirix.rumian.data.repository.favorite.FavoriteRepository
import com.jalvirix.rumian.data.repository.playlist.PlaylistRepository
import com.jalvirix.rumian.feature.player.model.PlayerSheet
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Holds the player screen's UI flags and choices. The playback state itself stays owned by the
 * playback manager.
 */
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
     * These are the manager's own flows, not copies. Every holder of the playback manager sees the
     * same playback and timer state.
     */
    val state: StateFlow<PlaybackUiState> = playback.state
    val timerState: StateFlow<TimerUiState> = playback.timerState

    /**
     * Reads false until a favorite-status observer emits for the current target.
     */
    private val _isFavorited = MutableStateFlow(false)
    val isFavorited = _isFavorited.asStateFlow()

    private val _favoriteSyncing = MutableStateFlow(false)
    val favoriteSyncing = _favoriteSyncing.asStateFlow()

    private val _favoriteSubmitting = MutableStateFlow(false)
    val favoriteSubmitting = _favoriteSubmitting.asStateFlow()

    private val _favoriteErrorMessage = MutableStateFlow<String?>(null)
    val favoriteErrorMessage = _favoriteErrorMessage.asStateFlow()

    private val _showSaveCombinationDialog = MutableStateFlow(false)
    val showSaveCombinationDialog = _showSaveCombinationDialog.asStateFlow()

    private val _saveCombinationLoading = MutableStateFlow(false)
    val saveCombinationLoading = _saveCombinationLoading.asStateFlow()

    private val _playlistSheetLoading = MutableStateFlow(false)
    val playlistSheetLoading = _playlistSheetLoading.asStateFlow()

    private val _playlistSheetRefreshing = MutableStateFlow(false)
    val playlistSheetRefreshing = _playlistSheetRefreshing.asStateFlow()

    private val _playlistSubmittingId = MutableStateFlow<Long?>(null)
    val playlistSubmittingId = _playlistSubmittingId.asStateFlow()

    private val _playlistChoices = MutableStateFlow<List<PlaylistChoiceUi>>(emptyList())
    val playlistChoices = _playlistChoices.asStateFlow()

    private val _createPlaylistName = MutableStateFlow("")
    val createPlaylistName = _createPlaylistName.asStateFlow()

    private val _currentFreeMixCombinationId = MutableStateFlow<Long?>(null)
    val currentFreeMixCombinationId = _currentFreeMixCombinationId.asStateFlow()
    private val _activeSheet = MutableStateFlow<PlayerSheet>(PlayerSheet.None)
    val activeSheet = _activeSheet.asStateFlow()
    val meditationBackgroundContinueMinutes: StateFlow<Int> = playback.meditationBackgroundContinueMinutes

    private val _meditationBackgroundSounds = MutableStateFlow<List<MeditationBackgroundSoundUi>>(emptyList())
    val meditationBackgroundSounds = _meditationBackgroundSounds.asStateFlow()

    private val _meditationBackgroundLoading = MutableStateFlow(false)
    val meditationBackgroundLoading = _meditationBackgroundLoading.asStateFlow()

    private val _selectedMeditationBackgroundId = MutableStateFlow<Long?>(null)
    val selectedMeditationBackgroundId = _selectedMeditationBackgroundId.asStateFlow()

    /**
     * With no replay and no buffer, emit suspends until current collectors take the effect. An
     * effect emitted while nothing collects is dropped.
     */
    private val _effect = MutableSharedFlow<PlayerUiEffect>()
    val effect = _effect.asSharedFlow()

    private var entryId: Long = 0L
    private var entryType = ""
    private var observePlaylistChoicesJob: Job? = null
    private var observingPlaylistUserId: Long? = null
    private var observeFavoriteStatusJob: Job? = null
    private var freeMixStatusRefreshJob: Job? = null
    private var lastPlaybackErrorMessage: String? = null
    private var lastActionErrorMessage: String? = null

    companion object {
        private const val TARGET_TYPE_COMBINATION_SOUND = 1
        private const val TARGET_TYPE_AUDIO = 4
        private const val TARGET_TYPE_USER_COMBINATION_SOUND = 5
        /**
         * Playback speed is kept within 0.5x to 1.5x.
         */
        private const val MIN_SPEED = 0.5f
        private const val MAX_SPEED = 1.5f
        private const val AUDIO_CONTENT_TYPE_MEDITATION = 1
        private const val AUDIO_CONTENT_TYPE_STORY = 2
        /**
         * The default background volume sits a little above half of full scale (1.0).
         */
        private const val DEFAULT_MEDITATION_BACKGROUND_VOLUME = 0.55f
        /**
         * Preview length in seconds: 30 by default, capped at 300 (5 minutes).
         */
        private const val DEFAULT_PREVIEW_SECONDS = 30
        private const val MAX_PREVIEW_SECONDS = 300
        /**
         * User-facing text shown when the current audio cannot be played.
         */
        private const val MSG_CONTENT_UNAVAILABLE = "当前音频暂不可用"
    }

    /**
     * Starts on construction and runs for the ViewModel's whole lifetime, so an error raised
     * before any screen action is already recorded.
     */
    init {
        observePlaybackErrors()
    }

    // Tracks the latest distinct playback error reported by the playback state.
    private fun observePlaybackErrors() {
        viewModelScope.launch {
            // distinctUntilChanged keeps repeated emissions of the same message from reassigning
            // the field. A later null clears the remembered error.
            state.map { it.errorMessage }
                .distinctUntilChanged()
                .collect { message -> lastPlaybackErrorMessage = message }
        }
    }

    private fun startObserveFavoriteStatus(
        userId: Long,
        targetType: Int,
        targetId: Long
    ) {
        // Both jobs are cancelled first so that only the newest target's status writes
        // _isFavorited; a collector left over from an earlier target could otherwise overwrite the
        // flag with a stale value.
        freeMixStatusRefreshJob?.cancel()
        observeFavoriteStatusJob?.cancel()
        // The new job replaces the handle, so the next call can cancel it. viewModelScope cancels
        // it when the ViewModel is cleared.
        observeFavoriteStatusJob = viewModelScope.launch {
            // collectLatest mirrors every emitted status into _isFavorited, so the UI follows
            // repository changes without a manual refresh.
            favoriteRepository.observeFavoriteStatus(userId, targetType, targetId)
                .collectLatest { favorited -> _isFavorited.value = favorited }
        }
    }
}
