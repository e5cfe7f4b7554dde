package com.jalvirix.rumian.feature.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.capability.playback.usecase.ContentBackgroundSoundPreparer
import com.jalvirix.rumian.core.database.dao.SoundDao
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.data.repository.content.PlaybackResourceRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class PlayerViewModel(
    private val playback: AudioPlaybackManager,
    private val soundDao: SoundDao,
    private val playbackResourceRepository: PlaybackResourceRepository,
    private val userSessionManager: UserSessionManager,
    private val contentBackgroundSoundPreparer: ContentBackgroundSoundPreparer
) : ViewModel() {

    companion object

    val state: StateFlow<PlaybackUiState> = playback.state
    
    private val _meditationBackgroundSounds = MutableStateFlow<List<MeditationBackgroundSoundUi>>(emptyList())
    
    private val _meditationBackgroundLoading = MutableStateFlow(false)
    
    private val _selectedMeditationBackgroundId = MutableStateFlow<Long?>(null)
    

    fun selectMeditationBackground(soundId: Long?) {
        val contentType = state.value.contentType
        // Other content types ignore the request silently, with no error and no loading flag.
        if (contentType != ContentType.MEDITATION && contentType != ContentType.STORY) return

        viewModelScope.launch {
            _meditationBackgroundLoading.value = true
            try {
                // A null id clears every background white noise.
                if (soundId == null) {
                    state.value.whiteNoises
                        .filter { it.isBackground }
                        .forEach { track -> playback.stopWhiteNoise(track.soundId, 250L) }
                    playback.setBackgroundWhiteNoise(null)
                    _selectedMeditationBackgroundId.value = null
                    return@launch
                }

                // Only ids in the currently offered list are accepted.
                if (_meditationBackgroundSounds.value.none { it.id == soundId }) {
                    emitActionError("该底音已下架或不在当前可选列表")
                    return@launch
                }

                // Suspends until the session flow emits its first value.
                val session = userSessionManager.getSessionFlow().first()
                // The Long id is narrowed to Int for the lookup, and the match below compares it
                // back as Long, so an id that does not fit in Int finds no row.
                val cached = soundDao.getByIdsOnce(listOf(soundId.toInt()))
                    .firstOrNull {
                        // A sound must be enabled, and either free (accessType 0) or the session
                        // must be VIP. A null isVip counts as non-VIP.
                        it.id.toLong() == soundId &&
                            it.isEnabled == 1 &&
                            (it.accessType == 0 || session.isVip == true)
                    }
                if (cached == null) {
                    emitActionError("该底音暂不可用")
                    return@launch
                }
                val resolved = runCatching {
                    playbackResourceRepository.resolveSound(cached.id)
                }.getOrElse { throwable ->
                    emitResolvedError(throwable, "底音加载失败")
                    return@launch
                }
                // A source that resolves only to a preview is refused, even when the sound passed
                // the access check above.
                if (isPreviewPlayback(resolved.info)) {
                    emitActionError("该声音当前只能试听，请选择可完整播放的助眠底音")
                    return@launch
                }
                playback.playWhiteNoise(
                    cached.id.toLong(),
                    resolved.uri,
                    cached.name,
                    0.55f,
                    350L,
                    true,
                    cached.iconCode,
                    cached.color,
                    true,
                    false,
                    null
                )
                // Recorded only after playWhiteNoise returns.
                _selectedMeditationBackgroundId.value = cached.id.toLong()
            } finally {
                // Runs on every early return inside try too, so the loading flag never stays set.
                _meditationBackgroundLoading.value = false
            }
        }
    }

    private suspend fun prepareMeditationBackgroundForContent(
        configuredSoundId: Int? = null,
        configuredVolume: Int? = null
    ) {
        // The preparer's result, possibly null, replaces the current selection.
        _selectedMeditationBackgroundId.value = contentBackgroundSoundPreparer.prepare(
            configuredSoundId = configuredSoundId,
            configuredVolume = configuredVolume
        )
    }
}
