package com.jalvirix.rumian.feature.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.core.database.entity.PlaylistCacheEntity
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver
import com.jalvirix.rumian.data.repository.playlist.PlaylistRepository
import com.jalvirix.rumian.feature.player.model.PlayerSheet
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@HiltViewModel
class PlayerViewModel @Inject constructor(
    internal val playback: AudioPlaybackManager,
    private val playlistRepository: PlaylistRepository
) : ViewModel() {

    private val _currentFreeMixCombinationId = MutableStateFlow<Long?>(null)

    private val _activeSheet = MutableStateFlow<PlayerSheet>(PlayerSheet.None)

    private val _selectedMeditationBackgroundId = MutableStateFlow<Long?>(null)

    internal val _effect = MutableSharedFlow<PlayerUiEffect>()

    private var entryType: String? = null
    private var entryId: Long = 0L
    private var lastActionErrorMessage: String? = null
    private var observePlaylistChoicesJob: Job? = null
    private var observingPlaylistUserId: Long? = null

    private fun startObservePlaylistChoices(userId: Long) {
        // Skip restarting only when the same user is already being observed by a live job; a
        // finished or cancelled job gets relaunched.
        if (
            observingPlaylistUserId == userId &&
            observePlaylistChoicesJob?.isActive == true
        ) {
            return
        }
        // Cancel the old collector before switching users, so a late emission for the previous
        // user cannot overwrite the new user's playlist choices.
        observePlaylistChoicesJob?.cancel()
        observingPlaylistUserId = userId
        observePlaylistChoicesJob = viewModelScope.launch {
            playlistRepository.observeCachedPlaylists(userId)
                .collectLatest { playlists ->
                    _playlistChoices.value = playlists.map { it.toPlaylistChoiceUi() }
                }
        }
    }

    private fun PlaylistCacheEntity.toPlaylistChoiceUi(): PlaylistChoiceUi {
        // Null or blank names fall back to a placeholder title; a missing count is shown as 0.
        val normalizedName = name?.trim().orEmpty().ifBlank { "未命名播单" }
        return PlaylistChoiceUi(
            playlistId = playlistId,
            name = normalizedName,
            cover = cover?.trim().orEmpty(),
            coverResourceType = coverResourceType?.trim(),
            coverResourceId = coverResourceId,
            coverVersion = coverVersion,
            itemCount = itemCount ?: 0
        )
    }

    private suspend fun emitActionError(message: String) {
        val normalized = message.trim()
        if (normalized.isBlank()) return
        // Only the first of back-to-back identical messages is shown; a different message re-arms
        // the check, and blank text is dropped.
        if (normalized == lastActionErrorMessage) return
        lastActionErrorMessage = normalized
        _effect.emit(PlayerUiEffect.ShowToast(normalized))
    }

    private suspend fun emitResolvedError(
        throwable: Throwable,
        defaultMessage: String = "当前音频暂不可用"
    ) {
        val message = RequestErrorMessageResolver.resolve(throwable, defaultMessage)
        // The login redirect depends on the resolver returning exactly this text; any other
        // wording falls through to a toast.
        if (message == "请重新登录") {
            _effect.emit(PlayerUiEffect.NavigateToLogin)
        } else {
            _effect.emit(PlayerUiEffect.ShowToast(message))
        }
    }

    private suspend fun emitContentUnavailable() {
        _effect.emit(PlayerUiEffect.ShowToast("当前音频暂不可用"))
    }

    fun showSheet(sheet: PlayerSheet) {
        _activeSheet.value = sheet
    }

    fun dismissSheet() {
        _activeSheet.value = PlayerSheet.None
    }

    fun onEnter(
        type: String,
        id: Long,
        playlistId: Long? = null,
        startIndex: Int? = null
    ) {
        entryType = type
        entryId = id
        // A free mix combination selected earlier must not carry over to the newly entered
        // content.
        _currentFreeMixCombinationId.value = null
        viewModelScope.launch {
            // State is read before binding, because binding a playlist can change what is playing.
            var currentState = state.value
            // When this same content is already in preview mode, the playlist context is left
            // alone so the preview is not replaced.
            val isCurrentContentPreview =
                when (type) {
                    "meditation" -> currentState.contentType == ContentType.MEDITATION &&
                        currentState.contentId == id

                    "story" -> currentState.contentType == ContentType.STORY &&
                        currentState.contentId == id

                    else -> false
                } && currentState.isContentPreviewActive

            if (!isCurrentContentPreview) {
                bindPlaylistContextIfNeeded(playlistId = playlistId, startIndex = startIndex)
            }
            // 绑定播单后重新读取播放状态
            currentState = state.value
            // 判断当前正在播放的内容是否与进入的内容一致
            val isSameType = when (type) {
                // meditation 和 story 需要与播放类型一致并且 ID 一致
                "meditation" -> currentState.contentType == ContentType.MEDITATION && currentState.contentId == id
                "story" -> currentState.contentType == ContentType.STORY && currentState.contentId == id
                // 纯白噪类型：当前播放无内容、无播单，且有白噪在播
                "free_mix" -> currentState.contentType == null && currentState.presetMixId == null && currentState.whiteNoises.isNotEmpty()
                // mix 类型：当前播放的是播单，且播单 ID 一致、目标类型为 1
                "mix" -> currentState.contentType == null && currentState.presetMixId == id && currentState.presetMixTargetType == 1
                // user_mix 类型：当前播放的是播单，且播单 ID 一致、目标类型为 5
                "user_mix" -> currentState.contentType == null && currentState.presetMixId == id && currentState.presetMixTargetType == 5
                else -> false
            }
            // 如果已在播放且类型一致，跳过初始化
            if (!isSameType) {
                playByType(type, id)
                // 播放后加载收藏状态
                loadFavoriteStatus()
                // Return here so favorite status is loaded once per entry, not twice.
                return@launch
            }
            // 类型一致时，根据内容类型决定是否初始化 UI 状态
            when (type) {
                "meditation", "story" -> {
                    // During a preview, the selected background is left as it was instead of being
                    // synced from playback.
                    if (!currentState.isContentPreviewActive) {
                        _selectedMeditationBackgroundId.value =
                            playback.getBackgroundWhiteNoiseId()
                    }
                }
            }
            loadFavoriteStatus()
        }
    }

    private fun playByType(type: String, id: Long) {
        // Unknown entry types start nothing.
        when (type) {
            "meditation" -> enterContent(ContentType.MEDITATION, id)
            "free_mix" -> enterFreeMix()
            "user_mix" -> enterUserMix(id)
            "mix" -> enterMix(id)
            "story" -> enterContent(ContentType.STORY, id)
        }
    }

}
