package com.jalvirix.rumian.feature.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.PlayMode
import com.jalvirix.rumian.capability.playback.model.PlaybackQueueItem
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.capability.playback.session.PlaybackSessionController
import com.jalvirix.rumian.core.network.dto.SaveUserCombinationBody
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class PlayerViewModel(
    internal val playback: AudioPlaybackManager,
    private val sessionController: PlaybackSessionController
) : ViewModel() {

    private val state: StateFlow<PlaybackUiState> = playback.state
    private var entryId: Long = 0
    /**
     * This is set only by playQueueIndex, so the resolve functions must not run before the first
     * item is entered.
     */
    private lateinit var entryType: String

    private suspend fun playQueueIndex(index: Int) {
        val current = state.value
        // An index outside the queue returns without changing anything.
        val item = current.queueItems.getOrNull(index) ?: return
        // Number of episodes to advance manually; 0 means no manual advance.
        val manualAction = when (current.playMode) {
            PlayMode.SEQUENTIAL, PlayMode.LIST_REPEAT -> {
                // Sequential and list-repeat modes count only forward jumps from a valid current
                // index, so moving backward or starting from no current item gives 0.
                if (current.currentQueueIndex in current.queueItems.indices && index > current.currentQueueIndex) {
                    index - current.currentQueueIndex
                } else {
                    0
                }
            }
            // In shuffle and single-repeat modes, any jump to a different item counts as one
            // advance, however far it is.
            PlayMode.SHUFFLE, PlayMode.SINGLE_REPEAT -> {
                if (index != current.currentQueueIndex) {
                    1
                } else {
                    0
                }
            }
        }
        // If playback handles the manual advance, this returns early: the queue context, entry
        // fields and favorite status stay unchanged.
        if (manualAction > 0 && playback.onManualEpisodeAdvance(manualAction)) return
        playback.updateQueueContext(current.sourcePlaylistId, current.sourcePlaylistName, current.queueItems, index)
        when (item) {
            is PlaybackQueueItem.PresetMix -> {
                entryType = "mix"
                entryId = item.mixId
                enterMix(item.mixId)
            }
            is PlaybackQueueItem.UserMix -> {
                // A mixId of 0 or less is played as a free mix. entryId is then 0, so the favorite
                // and playlist targets resolve to null.
                if (item.mixId > 0) {
                    entryType = "user_mix"
                    entryId = item.mixId
                    enterUserMix(item.mixId)
                } else {
                    entryType = "free_mix"
                    entryId = 0
                    enterFreeMix()
                }
            }
            is PlaybackQueueItem.Content -> {
                entryId = item.audioId
                when (item.contentType) {
                    ContentType.MEDITATION -> {
                        entryType = "meditation"
                        enterContent(ContentType.MEDITATION, item.audioId)
                    }
                    ContentType.STORY -> {
                        entryType = "story"
                        enterContent(ContentType.STORY, item.audioId)
                    }
                }
            }
        }
        // This runs only after entryType and entryId describe the new item.
        loadFavoriteStatus()
    }

    /**
     * Drops sounds with soundId 0 or less and volumes that round to 0, keeps at most three sorted
     * by soundId, and leaves unused slots null. Returns null when nothing remains.
     */
    private fun buildCurrentFreeMixBody(userId: Long, name: String): SaveUserCombinationBody? {
        val selectedNoises = state.value.whiteNoises
            .filter { it.soundId > 0 }
            .map {
                RecipeTrack(
                    soundId = it.soundId,
                    volume = normalizeRecipeVolume(it.volume),
                    speed = normalizeRecipeSpeed(it.speed),
                )
            }
            .filter { it.volume > 0 }
            .sortedBy { it.soundId }
            .take(3)
        if (selectedNoises.isEmpty()) return null
        return SaveUserCombinationBody(
            userId = userId,
            comboName = name.trim(),
            wn1Id = selectedNoises.getOrNull(0)?.soundId,
            wn1Volume = selectedNoises.getOrNull(0)?.volume,
            wn1Speed = selectedNoises.getOrNull(0)?.speed,
            wn2Id = selectedNoises.getOrNull(1)?.soundId,
            wn2Volume = selectedNoises.getOrNull(1)?.volume,
            wn2Speed = selectedNoises.getOrNull(1)?.speed,
            wn3Id = selectedNoises.getOrNull(2)?.soundId,
            wn3Volume = selectedNoises.getOrNull(2)?.volume,
            wn3Speed = selectedNoises.getOrNull(2)?.speed,
        )
    }

    /**
     * Snaps to steps of 5 within 0..100. For example, 0.43 becomes 43, then 8.6, then 9, then 45,
     * and 0.02 becomes 0.
     */
    private fun normalizeRecipeVolume(volume: Float): Int =
        ((volume.coerceIn(0f, 1f) * 100).roundToInt().coerceIn(0, 100) / 5f)
            .roundToInt()
            .coerceIn(0, 20) * 5

    /**
     * Clamps to 0.5..1.5 and rounds to one decimal. For example, 1.26 becomes 12.6, then 13, then
     * 1.3.
     */
    private fun normalizeRecipeSpeed(speed: Float): Float =
        ((speed.coerceIn(0.5f, 1.5f) * 10).roundToInt() / 10f)
            .coerceIn(0.5f, 1.5f)

    // Maps the current entry to its favorite target type, id and content sub type.
    private fun resolveFavoriteTarget(): FavoriteTarget? = when (entryType) {
        "mix" -> if (entryId > 0) FavoriteTarget(1, entryId, null) else null
        "user_mix" -> if (entryId > 0) FavoriteTarget(5, entryId, null) else null
        "meditation" -> if (entryId > 0) FavoriteTarget(4, entryId, 1) else null
        "story" -> if (entryId > 0) FavoriteTarget(4, entryId, 2) else null
        else -> null
    }

    // Maps the current entry to its playlist media type and id.
    private fun resolvePlaylistTarget(): PlaylistTarget? = when (entryType) {
        "mix" -> if (entryId > 0) PlaylistTarget(1, entryId) else null
        "user_mix" -> if (entryId > 0) PlaylistTarget(2, entryId) else null
        "meditation" -> if (entryId > 0) PlaylistTarget(3, entryId) else null
        "story" -> if (entryId > 0) PlaylistTarget(3, entryId) else null
        else -> null
    }

    fun togglePlayPause(): Job =
        viewModelScope.launch { sessionController.togglePlayPause() }

    fun seekTo(positionMs: Long): Job =
        viewModelScope.launch { playback.seekContent(positionMs) }

    fun stopContent(): Job =
        viewModelScope.launch { playback.stopContent() }

    /**
     * This does nothing unless a content preview is active.
     */
    suspend fun pauseContentPreviewIfActive() {
        if (!state.value.isContentPreviewActive) return
        playback.pauseContent()
    }

    suspend fun stopContentPreviewIfActive() {
        if (!state.value.isContentPreviewActive) return
        playback.stopContent()
    }

    fun stopAll(): Job =
        viewModelScope.launch { playback.stopAll() }

    fun toggleWhiteNoise(soundId: Long): Job =
        viewModelScope.launch { playback.toggleWhiteNoise(soundId) }

    fun setWhiteNoiseVolume(soundId: Long, volume0to100: Int): Job =
        viewModelScope.launch { playback.setWhiteNoiseVolume(soundId, volume0to100) }
}
