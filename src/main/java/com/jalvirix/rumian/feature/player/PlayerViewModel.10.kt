package com.jalvirix.rumian.feature.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.PlayMode
import com.jalvirix.rumian.capability.playback.session.PlaybackSessionController
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.data.repository.playlist.PlaylistRepository
import com.jalvirix.rumian.feature.player.model.PlayerSheet
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class PlayerViewModel(
    private val playback: AudioPlaybackManager,
    private val sessionController: PlaybackSessionController,
    private val playlistRepository: PlaylistRepository,
    private val userSessionManager: UserSessionManager
) : ViewModel() {

    private val _playlistSubmittingId = MutableStateFlow<Long?>(null)

    private val _activeSheet = MutableStateFlow<PlayerSheet>(PlayerSheet.None)

    /**
     * With no replay, effects emitted while nothing collects are lost; the one-slot buffer lets an
     * emit complete without waiting for a slow collector.
     */
    private val _effect = MutableSharedFlow<PlayerUiEffect>(extraBufferCapacity = 1)

    private var lastActionErrorMessage: String? = null

    fun setPlayMode(mode: PlayMode): Job =
        viewModelScope.launch {
            playback.setPlayMode(mode)
        }

    fun cyclePlayMode(): Job =
        viewModelScope.launch {
            playback.cyclePlayMode()
            // Read after cyclePlayMode returns, so the toast names the new mode.
            val message = when (state.value.playMode) {
                PlayMode.SEQUENTIAL -> "顺序播放"
                PlayMode.LIST_REPEAT -> "列表循环"
                PlayMode.SINGLE_REPEAT -> "单曲循环"
                PlayMode.SHUFFLE -> "随机播放"
            }
            _effect.emit(PlayerUiEffect.ShowToast("已切换到$message"))
        }

    fun playNext(): Job =
        viewModelScope.launch {
            sessionController.playNext()
        }

    fun playPrevious(): Job =
        viewModelScope.launch {
            sessionController.playPrevious()
        }

    fun playQueueItemAt(index: Int) {
        viewModelScope.launch {
            playQueueIndex(index)
        }
    }

    fun addCurrentToPlaylist(playlistId: Long) {
        viewModelScope.launch {
            // Only one add runs at a time; a tap while a submission is in flight is dropped rather
            // than queued.
            if (_playlistSubmittingId.value != null) return@launch

            val session = userSessionManager.sessionFlow.first()
            // A non-positive userId counts as logged out even if the flag says otherwise.
            if (!session.isLoggedIn || session.userId <= 0L) {
                _effect.emit(PlayerUiEffect.NavigateToLogin)
                return@launch
            }

            val target = resolvePlaylistTarget()
            if (target == null) {
                _effect.emit(PlayerUiEffect.ShowToast("当前内容暂不支持加入播单"))
                return@launch
            }

            // Holds the target playlist id so the UI can mark which row is submitting.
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
                    // Reloads choices after a successful add.
                    loadPlaylistChoices(session.userId)
                }.onFailure { throwable ->
                    emitActionError(RequestErrorMessageResolver.resolve(throwable, "加入播单失败"))
                }
            } finally {
                // Cleared in finally so the guard is released on failure, exception or
                // cancellation and later adds are not blocked.
                _playlistSubmittingId.value = null
            }
        }
    }
}
