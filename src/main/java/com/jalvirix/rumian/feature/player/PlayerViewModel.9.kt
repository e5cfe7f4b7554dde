package com.jalvirix.rumian.feature.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.data.repository.content.UserCombinationSoundRepository
import com.jalvirix.rumian.data.repository.playlist.PlaylistRepository
import com.jalvirix.rumian.feature.player.model.PlayerSheet
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class PlayerViewModel(
    private val userSessionManager: UserSessionManager,
    private val userCombinationSoundRepository: UserCombinationSoundRepository,
    private val playlistRepository: PlaylistRepository
) : ViewModel() {
    private val _isFavorited = MutableStateFlow(false)
    private val _favoriteErrorMessage = MutableStateFlow<String?>(null)
    private val _showSaveCombinationDialog = MutableStateFlow(false)
    private val _saveCombinationLoading = MutableStateFlow(false)
    private val _playlistSheetLoading = MutableStateFlow(false)
    private val _playlistSheetRefreshing = MutableStateFlow(false)
    private val _playlistChoices = MutableStateFlow<List<PlaylistChoiceUi>>(emptyList())
    private val _createPlaylistName = MutableStateFlow("")
    private val _currentFreeMixCombinationId = MutableStateFlow<Long?>(null)
    private val _activeSheet = MutableStateFlow<PlayerSheet>(PlayerSheet.None)
    /**
     * With no replay, an effect emitted while nothing is collecting is dropped. Up to 8 effects
     * can wait for a slow collector before emit suspends.
     */
    private val _effect = MutableSharedFlow<PlayerUiEffect>(extraBufferCapacity = 8)
    private var lastActionErrorMessage: String? = null

    fun saveCurrentFreeMixAsFavorite(name: String) {
        viewModelScope.launch {
            // Reads the current session once instead of observing later changes.
            val session = userSessionManager.sessionFlow.first()
            // A non-positive userId counts as logged out even when isLoggedIn is true.
            if (!session.isLoggedIn || session.userId <= 0L) {
                _effect.emit(PlayerUiEffect.NavigateToLogin)
                return@launch
            }

            // The trimmed name is both checked and saved, so a name of only spaces is rejected.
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
            // Earlier errors are cleared before the request, so only this attempt's outcome is
            // shown.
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

    fun openAddToPlaylistSheet() {
        viewModelScope.launch {
            val session = userSessionManager.sessionFlow.first()
            if (!session.isLoggedIn || session.userId <= 0L) {
                _effect.emit(PlayerUiEffect.NavigateToLogin)
                return@launch
            }

            // The sheet opens before loading starts, so its loading state is visible.
            _activeSheet.value = PlayerSheet.AddToPlaylist
            startObservePlaylistChoices(session.userId)
            loadPlaylistChoices(session.userId)
        }
    }

    fun showCreatePlaylistDialog() {
        _activeSheet.value = PlayerSheet.CreatePlaylist
    }

    fun dismissCreatePlaylistDialog() {
        _createPlaylistName.value = ""
        // Only the create dialog is closed here, so dismissing it never hides another open sheet.
        if (_activeSheet.value == PlayerSheet.CreatePlaylist) {
            _activeSheet.value = PlayerSheet.None
        }
    }

    fun updateCreatePlaylistName(value: String) {
        _createPlaylistName.value = value
    }

    private suspend fun loadPlaylistChoices(userId: Long) {
        // If choices are already shown, only the refreshing flag is set, so the list stays visible
        // during the reload. The full loading state is used only for an empty list.
        val hasExistingData = _playlistChoices.value.isNotEmpty()
        _playlistSheetLoading.value = !hasExistingData
        _playlistSheetRefreshing.value = hasExistingData
        // Only the first page of up to 100 playlists is requested.
        playlistRepository.pagePlaylists(page = 1, size = 100, userId = userId)
            .onSuccess { }
            .onFailure { }
        // Both flags are cleared on success and on failure.
        _playlistSheetLoading.value = false
        _playlistSheetRefreshing.value = false
    }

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
                    // After creating, the add-to-playlist sheet comes back and is reloaded so the
                    // new playlist can be picked.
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

}
