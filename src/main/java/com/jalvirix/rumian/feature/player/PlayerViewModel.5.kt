package com.jalvirix.rumian.feature.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.core.database.dao.SoundDao
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.data.repository.content.SleepBackgroundSoundRepository
import com.jalvirix.rumian.data.repository.content.SoundSyncRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * 播放页ViewModel
 */
class PlayerViewModel(
    private val playback: AudioPlaybackManager,
    private val soundDao: SoundDao,
    private val sleepBackgroundSoundRepository: SleepBackgroundSoundRepository,
    private val soundSyncRepository: SoundSyncRepository,
    private val userSessionManager: UserSessionManager
) : ViewModel() {

    private val _meditationBackgroundSounds = MutableStateFlow<List<MeditationBackgroundSoundUi>>(emptyList())
    private val _meditationBackgroundLoading = MutableStateFlow(false)
    private val _selectedMeditationBackgroundId = MutableStateFlow<Long?>(null)

    /**
     * 进入内容
     */
    private fun enterContent(contentType: ContentType, audioId: Long) {
        viewModelScope.launch {
            playback.enterContent(contentType, audioId)
        }
    }

    fun loadMeditationBackgroundSounds() {
        // A second call is ignored while a load is still running.
        if (_meditationBackgroundLoading.value) return
        viewModelScope.launch {
            _meditationBackgroundLoading.value = true
            try {
                try {
                    // VIP status is read once, so a later session change needs another load.
                    val session = userSessionManager.sessionFlow.first()
                    val configs = sleepBackgroundSoundRepository.listEnabled()
                    val soundIds = configs.map { it.soundId }.distinct()
                    var soundMap = soundDao.getByIdsOnce(soundIds).associateBy { it.id }
                    // Some configured sounds are missing locally: sync once, then reload
                    if (soundIds.any { it !in soundMap }) {
                        // A sync failure is swallowed so the reload still runs; sounds still
                        // missing afterwards are dropped below.
                        runCatching { soundSyncRepository.syncSound() }
                        soundMap = soundDao.getByIdsOnce(soundIds).associateBy { it.id }
                    }
                    // Output keeps config order. Configs without a local sound, disabled sounds,
                    // and VIP-only sounds (accessType 1) for non-VIP users are skipped. If several
                    // configs share a sound id, only the first is kept.
                    val uiList = configs.mapNotNull { config ->
                        val entity = soundMap[config.soundId] ?: return@mapNotNull null
                        if (entity.isEnabled != 1) return@mapNotNull null
                        if (entity.accessType == 1 && !session.isVip) return@mapNotNull null
                        MeditationBackgroundSoundUi(
                            id = entity.id.toLong(),
                            name = entity.name,
                            displayName = config.name.trim().ifBlank { entity.name },
                            iconCode = entity.iconCode,
                            coverSlug = entity.color,
                            coverRef = ImageResourceRef(
                                "sleep_background_cover",
                                config.id,
                                config.version
                            )
                        )
                    }.distinctBy { it.id }
                    _meditationBackgroundSounds.value = uiList
                    val currentSelection = playback.getBackgroundWhiteNoiseId()
                    // The current background is kept as selected only if it is still in the
                    // visible list; otherwise the selection is cleared.
                    _selectedMeditationBackgroundId.value = currentSelection?.takeIf { id ->
                        uiList.any { it.id == id }
                    }
                } catch (t: Exception) {
                    // A failed reload keeps the list already shown, so the error is reported only
                    // when there is nothing to show.
                    if (_meditationBackgroundSounds.value.isEmpty()) {
                        emitResolvedError(t, "助眠底音加载失败")
                    }
                }
            } finally {
                // Runs on success, failure or cancellation, so later calls are not blocked
                // forever.
                _meditationBackgroundLoading.value = false
            }
        }
    }

    companion object
}
