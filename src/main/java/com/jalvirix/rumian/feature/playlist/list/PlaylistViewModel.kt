/*
 * Runs the playlist list screen. UI events enter through onEvent, which either edits the single
 * state flow directly or launches a coroutine that reads the login session once, calls the
 * repository and emits one-shot effects such as navigation and toasts. The visible items come only
 * from a long-lived collection of the repository's cached playlists for the current user. Loading,
 * creating and deleting change only the flags, the error text or the dialog state, and leave the
 * list to that collection. OnEnter must arrive before any items appear, because loadPlaylists
 * starts the collection.
 */
package com.jalvirix.rumian.feature.playlist.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.core.database.entity.PlaylistCacheEntity
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.data.repository.playlist.PlaylistRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class PlaylistViewModel @Inject constructor(
    private val playlistRepository: PlaylistRepository,
    private val userSessionManager: UserSessionManager,
) : ViewModel() {

    companion object {
        /**
         * Checked against the number of cached items on screen, not against a count from the
         * server.
         */
        private const val MAX_PLAYLIST_COUNT = 50
        /**
         * Only the first page of 50 is ever requested.
         */
        private const val PAGE_NUM = 1
        private const val PAGE_SIZE = 50
    }

    private val _uiState = MutableStateFlow(PlaylistUiState())
    val uiState: StateFlow<PlaylistUiState> = _uiState.asStateFlow()

    /**
     * With no replay and no buffer, an effect emitted while nothing is collecting is lost, and
     * emit suspends until active collectors take it.
     */
    private val _effect = MutableSharedFlow<PlaylistUiEffect>()
    val effect = _effect.asSharedFlow()

    /**
     * These two fields let a repeated OnEnter for the same user keep one collector instead of
     * stacking new ones.
     */
    private var observePlaylistsJob: Job? = null
    private var observingUserId: Long? = null

    fun onEvent(event: PlaylistUiEvent) {
        when (event) {
            PlaylistUiEvent.OnEnter -> loadPlaylists()
            PlaylistUiEvent.OnClickCreate -> _uiState.value = _uiState.value.copy(showCreateDialog = true)
            // Clearing the input here means the dialog reopens empty.
            PlaylistUiEvent.OnDismissCreateDialog -> _uiState.value = _uiState.value.copy(showCreateDialog = false, createNameInput = "")
            is PlaylistUiEvent.OnCreateNameChange -> _uiState.value = _uiState.value.copy(createNameInput = event.value)
            PlaylistUiEvent.OnConfirmCreate -> createPlaylist()
            is PlaylistUiEvent.OnClickPlaylist -> viewModelScope.launch { _effect.emit(PlaylistUiEffect.NavigateToDetail(event.item.id)) }
            is PlaylistUiEvent.OnDeletePlaylist -> deletePlaylist(event.playlistId)
        }
    }

    private fun loadPlaylists() {
        viewModelScope.launch {
            val session = userSessionManager.sessionFlow.first()
            // A user id of zero or less counts as logged out even when the login flag is set.
            if (!session.isLoggedIn || session.userId <= 0L) {
                _effect.emit(PlaylistUiEffect.NavigateToLogin)
                return@launch
            }

            // Started before the network call so cached rows can show while the request is in
            // flight.
            startObserveCachedPlaylists(session.userId)

            // With cached items the list is refreshed in place instead of showing a full loading state
            val hasCache = _uiState.value.items.isNotEmpty()
            // On a first entry with no cache this sets isFirstLoading to true and isRefreshing to
            // false, and keeps any earlier error. With cached rows it sets isRefreshing instead
            // and clears the error.
            _uiState.value = _uiState.value.copy(
                isFirstLoading = !hasCache,
                isRefreshing = hasCache,
                errorMessage = if (hasCache) null else _uiState.value.errorMessage,
            )

            val result = playlistRepository.pagePlaylists(
                pageNum = PAGE_NUM,
                pageSize = PAGE_SIZE,
                userId = session.userId,
            )
            when {
                result.isSuccess -> {
                    _uiState.value = _uiState.value.copy(
                        isFirstLoading = false,
                        isRefreshing = false,
                        errorMessage = null,
                    )
                }

                result.isFailure -> {
                    // The error is shown only while the list is still empty. When cached rows
                    // exist, a failed refresh sets the error to null so the list stays visible.
                    val noCache = _uiState.value.items.isEmpty()
                    _uiState.value = _uiState.value.copy(
                        isFirstLoading = false,
                        isRefreshing = false,
                        errorMessage = if (noCache) result.exceptionOrNull()?.message ?: "加载播单失败" else null,
                    )
                }
            }
        }
    }

    private fun startObserveCachedPlaylists(userId: Long) {
        // When the user is the same and the job is still active, the collection is kept. A
        // different user, or a finished job, cancels the old collection and starts a new one.
        if (observingUserId == userId && observePlaylistsJob?.isActive == true) {
            return
        }

        observingUserId = userId
        observePlaylistsJob?.cancel()
        observePlaylistsJob = viewModelScope.launch {
            playlistRepository.observeCachedPlaylists(userId).collect { cachedPlaylists ->
                _uiState.value = _uiState.value.copy(
                    items = cachedPlaylists.map { it.toPlaylistItemUi() },
                )
            }
        }
    }

    private fun PlaylistCacheEntity.toPlaylistItemUi(): PlaylistItemUi {
        // A null or negative count becomes 0; for example, -3 gives 0.
        val safeItemCount = (itemCount ?: 0).coerceAtLeast(0)
        // A blank or missing name falls back to a default label. A missing cover becomes an empty
        // string, while a missing resource type stays null.
        return PlaylistItemUi(
            id = playlistId,
            name = name?.trim().orEmpty().ifBlank { "未命名播单" },
            coverUrl = cover?.trim().orEmpty(),
            coverResourceType = coverResourceType?.trim(),
            coverResourceId = coverResourceId,
            coverVersion = coverVersion,
            itemCount = safeItemCount,
            subtitle = buildSubtitle(safeItemCount),
        )
    }

    private fun createPlaylist() {
        viewModelScope.launch {
            val session = userSessionManager.sessionFlow.first()
            if (!session.isLoggedIn || session.userId <= 0L) {
                _effect.emit(PlaylistUiEffect.NavigateToLogin)
                return@launch
            }

            val name = _uiState.value.createNameInput.trim()
            if (name.isBlank()) {
                _effect.emit(PlaylistUiEffect.ShowToast("请输入播单名称"))
                return@launch
            }

            // For example, with 50 cached items shown, creation is refused before the repository
            // is called.
            if (_uiState.value.items.size >= MAX_PLAYLIST_COUNT) {
                _effect.emit(PlaylistUiEffect.ShowToast("播单数量已达上限，最多创建${MAX_PLAYLIST_COUNT}个"))
                return@launch
            }

            val result = playlistRepository.createPlaylist(
                userId = session.userId,
                name = name,
            )
            when {
                result.isSuccess -> {
                    _uiState.value = _uiState.value.copy(
                        showCreateDialog = false,
                        createNameInput = "",
                    )
                    _effect.emit(PlaylistUiEffect.ShowToast("创建成功"))
                    // The new playlist is not added to the list here. The reload and the cache
                    // collection bring it in.
                    loadPlaylists()
                }

                result.isFailure -> {
                    _effect.emit(PlaylistUiEffect.ShowToast(result.exceptionOrNull()?.message ?: "创建播单失败"))
                }
            }
        }
    }

    private fun deletePlaylist(playlistId: Long) {
        viewModelScope.launch {
            val session = userSessionManager.sessionFlow.first()
            if (!session.isLoggedIn || session.userId <= 0L) {
                _effect.emit(PlaylistUiEffect.NavigateToLogin)
                return@launch
            }

            // No row is removed locally. The list changes only when the observed cache emits a new
            // list.
            val result = playlistRepository.deletePlaylist(
                userId = session.userId,
                playlistId = playlistId,
            )
            when {
                result.isSuccess -> {
                    _effect.emit(PlaylistUiEffect.ShowToast("删除成功"))
                }

                result.isFailure -> {
                    _effect.emit(PlaylistUiEffect.ShowToast(result.exceptionOrNull()?.message ?: "删除播单失败"))
                }
            }
        }
    }

    private fun buildSubtitle(itemCount: Int): String {
        // Clamped again, so a negative input still gives "0 首".
        val count = itemCount.coerceAtLeast(0)
        return "$count 首"
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the cache collection when the ViewModel is cleared.
        observePlaylistsJob?.cancel()
    }
}
