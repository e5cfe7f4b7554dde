/*
 * Turns the playback manager's state into the bottom player's screen state and sends user actions
 * back to the playback manager and the mix reset use case. Each playback update becomes a
 * snapshot, then either a preset mix cover version or content cover metadata is looked up and
 * merged into a BottomPlayerState. Both lookups go through private in-memory caches, which are
 * touched only by the two cached loaders that the state flow calls. Most actions launch a
 * coroutine in viewModelScope, while the timer calls run synchronously.
 */
package com.jalvirix.rumian.app.bottomplayer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.alarm.TimerUiState
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.MixTrackRecipe
import com.jalvirix.rumian.capability.playback.usecase.MixSettingsResetScope
import com.jalvirix.rumian.capability.playback.usecase.ResetMixSettingsUseCase
import com.jalvirix.rumian.capability.playback.usecase.primaryMixTracks
import com.jalvirix.rumian.core.database.dao.AudioDao
import com.jalvirix.rumian.core.database.dao.CombinationSoundDao
import com.jalvirix.rumian.data.repository.content.ContentCollectionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class BottomPlayerViewModel @Inject constructor(
    private val playback: AudioPlaybackManager,
    private val combinationDao: CombinationSoundDao,
    private val audioDao: AudioDao,
    private val contentCollectionRepository: ContentCollectionRepository,
    private val resetMixSettingsUseCase: ResetMixSettingsUseCase
) : ViewModel() {

    /**
     * Maps a mix id to its cover version. A null result is stored too, so a missing mix is not
     * queried again.
     */
    private val presetMixCoverVersionCache = mutableMapOf<Long, Int?>()
    private data class ContentCoverCacheKey(
        val type: ContentType,
        val audioId: Long,
        val fallbackCoverUrl: String
    )
    private data class ContentCoverMeta(
        val resourceId: Long,
        val version: Int,
        val coverUrl: String?
    )
    /**
     * The true flag orders entries by access, which makes this an LRU cache. removeEldestEntry
     * drops the least recently used entry once the size passes 80.
     */
    private val contentCoverMetaCache = object :
        LinkedHashMap<ContentCoverCacheKey, ContentCoverMeta?>(32, 0.75f, true) {
            override fun removeEldestEntry(
                eldest: MutableMap.MutableEntry<ContentCoverCacheKey, ContentCoverMeta?>
            ): Boolean = size > 80
        }

    /**
     * The first distinctUntilChanged skips lookups for playback changes that leave the snapshot
     * equal. mapLatest cancels an unfinished lookup when a newer snapshot arrives.
     * WhileSubscribed(5000) keeps the upstream running for 5 seconds after the last collector
     * leaves.
     */
    val state: StateFlow<BottomPlayerState> = playback.state
        .map { it.toBottomPlayerPlaybackSnapshot() }
        .distinctUntilChanged()
        .mapLatest { st ->
            val cv = loadPresetMixCoverVersionCached(st)
            val contentMeta = loadContentCoverMetaCached(st)
            st.toBottomPlayerState(
                presetMixCoverVersion = cv,
                contentCoverUrl = contentMeta?.coverUrl,
                contentResourceId = contentMeta?.resourceId,
                contentCoverVersion = contentMeta?.version
            )
        }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), BottomPlayerState())

    val timerState: StateFlow<TimerUiState> = playback.timerState

    private suspend fun loadPresetMixCoverVersionCached(st: BottomPlayerPlaybackSnapshot): Int? {
        val mixId = st.presetMixId ?: return null
        // Only snapshots with primary mix tracks get a mix cover version. The content loader
        // requires the opposite, so at most one lookup returns a value.
        if (st.primaryWhiteNoiseTracks().isEmpty()) return null
        // Cover versions only apply to preset mixes with target type 1.
        if (st.presetMixTargetType != 1) return null

        // containsKey is used so that a cached null still counts as a hit.
        if (presetMixCoverVersionCache.containsKey(mixId)) {
            return presetMixCoverVersionCache[mixId]
        }
        val cv = combinationDao.getByIdOnce(mixId)?.version
        presetMixCoverVersionCache[mixId] = cv
        // mutableMapOf keeps insertion order and reads do not reorder it, so this evicts
        // first-in-first-out. For example, the 81st insert removes the earliest inserted mix id.
        if (presetMixCoverVersionCache.size > 80) {
            val firstKey = presetMixCoverVersionCache.keys.firstOrNull()
            if (firstKey != null) presetMixCoverVersionCache.remove(firstKey)
        }
        return cv
    }

    private suspend fun loadContentCoverMetaCached(st: BottomPlayerPlaybackSnapshot): ContentCoverMeta? {
        if (st.primaryWhiteNoiseTracks().isNotEmpty()) return null
        val type = st.contentType ?: return null
        val audioId = st.contentId ?: return null

        // The fallback URL is part of the key, so a new fallback forces a fresh lookup. A null URL
        // and an empty one share a key.
        val key = ContentCoverCacheKey(type, audioId, st.contentCoverUrl ?: "")
        if (contentCoverMetaCache.containsKey(key)) {
            return contentCoverMetaCache[key]
        }
        val meta = loadContentCoverMeta(st)
        contentCoverMetaCache[key] = meta
        return meta
    }

    fun stopAll() {
        viewModelScope.launch { playback.stopAll() }
    }

    fun togglePlayPause() {
        viewModelScope.launch {
            // This reads the manager's live state rather than the cached snapshot.
            val st = playback.state.value
            val wn = st.primaryMixTracks()
            if (wn.isNotEmpty()) {
                // If any mix track is playing, only the playing tracks are toggled, which pauses
                // them; otherwise every track is toggled on. For example, with A playing and B
                // stopped, only A is toggled.
                val shouldPause = wn.any { it.isPlaying }
                wn.filter { it.isPlaying == shouldPause }.forEach { track ->
                    playback.toggleWhiteNoise(track.soundId)
                }
                return@launch
            }
            // With no mix tracks, content is paused or resumed, and nothing happens when no
            // content is loaded.
            val hasContent = st.contentType != null
            if (!hasContent) return@launch
            if (st.isContentPlaying) {
                playback.pauseContent()
            } else {
                playback.resumeContent()
            }
        }
    }

    fun onVolumeChanged(soundId: Long, volumePercent: Int) {
        viewModelScope.launch {
            applyVolumeWithAutoPlayRule(soundId, volumePercent)
        }
    }

    fun onSoundToggle(soundId: Long) {
        viewModelScope.launch { playback.toggleWhiteNoise(soundId) }
    }

    fun onSpeedChanged(soundId: Long, speed: Float) {
        viewModelScope.launch {
            // For example, a speed of 2.0 becomes 1.5.
            val clamped = speed.coerceIn(0.5f, 1.5f)
            playback.setWhiteNoiseSpeed(soundId, clamped)
        }
    }

    fun setTimer(minutes: Int) {
        playback.setTimer(minutes)
    }

    fun setEpisodeTimer(episodes: Int) {
        playback.setEpisodeTimer(episodes)
    }

    fun setSmartSleepTimer() {
        playback.setSmartSleepTimer()
    }

    fun cancelTimer() {
        playback.cancelTimer()
    }

    fun resetMixVolumes(recipe: List<MixTrackRecipe>) {
        viewModelScope.launch {
            resetMixSettingsUseCase(MixSettingsResetScope.VOLUME, recipe)
        }
    }

    fun resetMixSpeeds(recipe: List<MixTrackRecipe>) {
        viewModelScope.launch {
            resetMixSettingsUseCase(MixSettingsResetScope.SPEED, recipe)
        }
    }

    private suspend fun applyVolumeWithAutoPlayRule(soundId: Long, volumePercent: Int) {
        val p = volumePercent.coerceIn(0, 100)
        // The clamped percent becomes a fraction, so 40 is sent as 0.4.
        playback.setWhiteNoiseVolume(soundId, p / 100f)

        // The state is read after the volume is set. An id that is not in whiteNoises only gets
        // its volume changed.
        val track = playback.state.value.whiteNoises.firstOrNull { it.soundId == soundId } ?: return
        when {
            // A volume of 0 stops a playing track, and any other volume starts a stopped one.
            p == 0 -> if (track.isPlaying) playback.toggleWhiteNoise(soundId)
            !track.isPlaying -> playback.toggleWhiteNoise(soundId)
        }
    }

    private suspend fun loadContentCoverMeta(st: BottomPlayerPlaybackSnapshot): ContentCoverMeta? {
        val type = st.contentType ?: return null
        val audioId = st.contentId ?: return null
        // A missing audio row returns null, and that null is then cached by the caller.
        val audio = audioDao.getByIdOnce(audioId) ?: return null
        val resource = when (type) {
            ContentType.MEDITATION -> contentCollectionRepository.getMeditationById(audio.contentId)
            ContentType.STORY -> contentCollectionRepository.getStoryById(audio.contentId)
        }
        // The cover comes from the trimmed resource image if it is not blank, then from the
        // snapshot's trimmed fallback URL, and otherwise it is null.
        val cover = resource?.image?.trim()?.takeIf { it.isNotBlank() }
            ?: st.contentCoverUrl?.trim()?.takeIf { it.isNotBlank() }
        // Without a resource, the audio's contentId stands in for the id and the version is 0.
        val resourceId = resource?.id ?: audio.contentId
        val version = resource?.version ?: 0
        return ContentCoverMeta(resourceId = resourceId, version = version, coverUrl = cover)
    }
}
