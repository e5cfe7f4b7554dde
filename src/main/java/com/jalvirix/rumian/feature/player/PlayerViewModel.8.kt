package com.jalvirix.rumian.feature.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.data.repository.favorite.FavoriteRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class PlayerViewModel(
    private val favoriteRepository: FavoriteRepository,
    private val userSessionManager: UserSessionManager,
) : ViewModel() {
    private val _isFavorited = MutableStateFlow(false)
    private val _favoriteSyncing = MutableStateFlow(false)
    private val _favoriteSubmitting = MutableStateFlow(false)
    private val _favoriteErrorMessage = MutableStateFlow<String?>(null)
    private val _showSaveCombinationDialog = MutableStateFlow(false)
    private val _currentFreeMixCombinationId = MutableStateFlow<Long?>(null)
    private val _effect = MutableSharedFlow<PlayerUiEffect>()
    private var lastActionErrorMessage: String? = null
    private var observeFavoriteStatusJob: Job? = null

    private suspend fun refreshFreeMixFavoriteStatusAfterParameterEdit(force: Boolean = false) {
        // force runs the reset even when not in free-mix mode.
        if (!force && !isFreeMixMode()) return
        // Edited parameters no longer match the stored combination, so the old observer and the
        // combination id are dropped. With a null id, toggleFavorite opens the save dialog
        // instead.
        observeFavoriteStatusJob?.cancel()
        _currentFreeMixCombinationId.value = null
        val session = userSessionManager.sessionFlow.first()
        if (session.isLoggedIn() && session.userId > 0L) {
            scheduleFreeMixFavoriteStatusRefresh(session.userId)
        } else {
            _isFavorited.value = false
            _favoriteSyncing.value = false
        }
    }

    private var freeMixStatusRefreshJob: Job? = null

    private fun scheduleFreeMixFavoriteStatusRefresh(userId: Long) {
        freeMixStatusRefreshJob?.cancel()
        // Syncing is raised at once, not after the delay, so the UI shows pending status
        // throughout the debounce window.
        _favoriteSyncing.value = true
        freeMixStatusRefreshJob = viewModelScope.launch {
            // Debounce of 350 ms: each edit cancels the pending job, so a burst of edits triggers
            // only one status load.
            delay(350L)
            loadFreeMixFavoriteStatus(userId)
        }
    }

    fun toggleFavorite() {
        viewModelScope.launch {
            if (_favoriteSubmitting.value) return@launch
            val session = userSessionManager.sessionFlow.first()
            if (!session.isLoggedIn() || session.userId <= 0L) {
                _effect.emit(PlayerUiEffect.NavigateToLogin)
                return@launch
            }
            if (!isFreeMixMode()) {
                val favoriteTarget = resolveFavoriteTarget() ?: run {
                    _favoriteErrorMessage.value = "当前内容不支持收藏"
                    return@launch
                }
                // Observation starts before submitting so the repository's later updates for this
                // target reach _isFavorited.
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
                favoriteRepository.upsertLocalFavoriteStatus(
                    userId = session.userId,
                    targetType = favoriteTarget.targetType,
                    targetId = favoriteTarget.targetId,
                    contentType = favoriteTarget.contentType,
                    isFavorited = optimisticFavorited,
                )
                // A failure restores both the in-memory flag and the local record to the value
                // before the tap, so the two stay in step.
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
                        isFavorited = beforeFavorited,
                    )
                    val message = RequestErrorMessageResolver.resolve(error, "收藏操作失败")
                    _favoriteErrorMessage.value = message
                    emitActionError(message)
                }
                // Cleared on success and failure alike so the next tap is accepted.
                _favoriteSubmitting.value = false
                return@launch
            }
            val currentFreeMixCombinationId = _currentFreeMixCombinationId.value
            // In free-mix mode only un-favoriting goes to the network. Favoriting, or a missing or
            // non-positive combination id, asks the user to save the combination first.
            if (!_isFavorited.value || currentFreeMixCombinationId == null || currentFreeMixCombinationId <= 0L) {
                _showSaveCombinationDialog.value = true
                return@launch
            }

            _favoriteSubmitting.value = true
            _favoriteErrorMessage.value = null
            lastActionErrorMessage = null
            // Unlike the single-target path there is no optimistic flip here; the state turns
            // false only after the cancel succeeds.
            run {
                favoriteRepository.cancelFavorite(
                    userId = session.userId,
                    targetType = 5,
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
}
