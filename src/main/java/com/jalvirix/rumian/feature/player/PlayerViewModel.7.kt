package com.jalvirix.rumian.feature.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.network.dto.ResourcePlayInfoDto
import com.jalvirix.rumian.data.repository.content.UserCombinationSoundRepository
import com.jalvirix.rumian.data.repository.favorite.FavoriteRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class PlayerViewModel @Inject constructor(
    userSessionManager: UserSessionManager,
    private val favoriteRepository: FavoriteRepository,
    private val userCombinationSoundRepository: UserCombinationSoundRepository,
    private val observePlaybackUseCase: ObservePlaybackUseCase,
    audioPlaybackManager: AudioPlaybackManager,
    private val mixPlaybackLauncher: MixPlaybackLauncher
) : ViewModel() {
    private val userSessionManager = userSessionManager

    private val playback = audioPlaybackManager

    /**
     * Upstream collection stays alive for 5 seconds after the last collector leaves, so a brief
     * resubscribe reuses it. Until the first emission, readers see PlaybackUiState.Empty.
     */
    val state: StateFlow<PlaybackUiState> = observePlaybackUseCase()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000L), PlaybackUiState.Empty)

    private val _isFavorited = MutableStateFlow(false)

    private val _currentFreeMixCombinationId = MutableStateFlow<Long?>(null)

    private val _favoriteSyncing = MutableStateFlow(false)

    private val _favoriteSubmitting = MutableStateFlow(false)

    private val _favoriteErrorMessage = MutableStateFlow<String?>(null)

    private var lastPlaybackErrorMessage: String? = null

    companion object

    /**
     * 设置冥想后台继续播放的分钟数。
     */
    fun setMeditationBackgroundContinueMinutes(minutes: Int) = viewModelScope.launch {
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
                current.presetMixTargetType == 1 &&
                current.whiteNoises.isNotEmpty()
            ) {
                return@launch
            }

            runCatching { mixPlaybackLauncher.launchPresetMix(id) }
                .onSuccess { lastPlaybackErrorMessage = null }
                .onFailure { emitResolvedError(it) }
        }
    }

    private fun ResourcePlayInfoDto.isPreviewPlayback(): Boolean {
        val playType = playType?.trim()?.lowercase()
        val grantedBy = grantedBy?.trim()?.lowercase()
        // Preview if either field equals "preview" after trim and lowercase, or VIP is required
        // with positive trial seconds and playType is not "full". Example: requiresVip=true,
        // trialSeconds=30, playType=null gives preview, while playType=" FULL " gives full
        // playback.
        return playType == "preview" || grantedBy == "preview" ||
            (requiresVip == true && (trialSeconds ?: 0) > 0 && playType != "full")
    }

    fun loadFavoriteStatus() {
        viewModelScope.launch {
            val session = userSessionManager.sessionFlow.first()
            // Logged-out sessions and non-positive user IDs reset every favorite flag without a
            // network call.
            if (!session.isLoggedIn || session.userId <= 0L) {
                _isFavorited.value = false
                _currentFreeMixCombinationId.value = null
                _favoriteSyncing.value = false
                _favoriteSubmitting.value = false
                return@launch
            }

            // This must run before resolveFavoriteTarget, because free mixes get their status from
            // the combination repository, not the favorite repository.
            if (isFreeMixMode()) {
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
            // The old error is cleared before the request, so only this request's failure stays
            // visible.
            _favoriteErrorMessage.value = null
            favoriteRepository.getFavoriteStatus(session.userId, target.targetType, target.targetId)
                .onFailure { throwable ->
                    _favoriteErrorMessage.value = RequestErrorMessageResolver.resolve(
                        throwable,
                        "收藏状态查询失败"
                    )
                }
            // Syncing is true only while the request runs, whatever its outcome.
            _favoriteSyncing.value = false
        }
    }

    private suspend fun loadFreeMixFavoriteStatus(userId: Long) {
        val body = buildCurrentFreeMixBody(userId, name = "status_check")
        // A null body means there is no current mix to describe, so the flags are reset instead of
        // querying.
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

    fun isFreeMixMode(): Boolean {
        val current = state.value
        // Free mix means no running content and no preset ID, with at least one white-noise track
        // loaded.
        return current.contentType == null && current.presetMixId == null && current.whiteNoises.isNotEmpty()
    }
}
