package com.jalvirix.rumian.feature.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.MixTrackRecipe
import com.jalvirix.rumian.capability.playback.model.PlaybackQueueItem
import com.jalvirix.rumian.capability.playback.usecase.MixSettingsResetScope
import com.jalvirix.rumian.capability.playback.usecase.ResetMixSettingsUseCase
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class PlayerViewModel : ViewModel() {
    internal val playback: AudioPlaybackManager
    private val mixPlaybackLauncher: MixPlaybackLauncher
    private val resetMixSettingsUseCase: ResetMixSettingsUseCase
    private val _favoriteErrorMessage: MutableStateFlow<String?>
    internal val _effect: MutableSharedFlow<PlayerUiEffect>

    internal var lastPlaybackErrorMessage: String? = null

    private var observePlaylistChoicesJob: Job? = null
    private var freeMixStatusRefreshJob: Job? = null
    private var observeFavoriteStatusJob: Job? = null

    /**
     * The speed is normalized first; the favorite status refresh runs only after the speed call
     * returns. The Job is returned so callers can wait for both.
     */
    fun setWhiteNoiseSpeed(soundId: Long, speed: Float): Job {
        return viewModelScope.launch {
            playback.setWhiteNoiseSpeed(soundId, normalizeRecipeSpeed(speed))
            refreshFreeMixFavoriteStatusAfterParameterEdit()
        }
    }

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

    fun setTimer(minutes: Int) = playback.setTimer(minutes)
    fun setEpisodeTimer(episodes: Int) = playback.setEpisodeTimer(episodes)
    fun setSmartSleepTimer() = playback.setSmartSleepTimer()
    fun cancelTimer() = playback.cancelTimer()
    fun adjustMixPlayDuration(durationMs: Long) = playback.setMixPlayDuration(durationMs)

    private fun enterUserMix(id: Long) {
        // Non-positive ids are reported as unavailable and never reach the launcher. Preset mix
        // metadata is cleared only when no content type is set.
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
            // State is read inside the coroutine, so the check sees the state at run time, not at
            // call time.
            val snapshot = state.value
            // The same user mix is already loaded with its tracks; nothing to launch.
            val alreadyParsed = snapshot.contentType == null &&
                snapshot.presetMixId == id &&
                snapshot.presetMixTargetType == 5 &&
                snapshot.whiteNoises.isNotEmpty()
            if (alreadyParsed) return@launch

            // A successful launch clears any earlier playback error message.
            runCatching { mixPlaybackLauncher.launchUserMix(id) }
                .onSuccess { lastPlaybackErrorMessage = null }
                .onFailure { error ->
                    val msg = RequestErrorMessageResolver.resolve(
                        error,
                        "当前音频暂不可用"
                    )
                    // The message is stored as well as emitted, so it stays in state after the
                    // one-shot effect is consumed.
                    _favoriteErrorMessage.value = msg
                    // Only this exact resolved text sends the user to login; every other failure,
                    // including any change in the resolver's wording, falls through to a toast.
                    if (msg == "请重新登录") {
                        _effect.emit(PlayerUiEffect.NavigateToLogin)
                    } else {
                        _effect.emit(PlayerUiEffect.ShowToast(msg))
                    }
                }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Safe-call cancels: each job may be null if it was never started.
        observeFavoriteStatusJob?.cancel()
        observePlaylistChoicesJob?.cancel()
        freeMixStatusRefreshJob?.cancel()
    }

    private data class CollectionQueueResult(
        val playlistName: String,
        val items: List<PlaybackQueueItem>,
        val currentIndex: Int
    )

    companion object {
    }
}
