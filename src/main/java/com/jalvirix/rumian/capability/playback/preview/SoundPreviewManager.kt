/*
 * Plays sounds from their metadata and drives a preview sheet for time-limited plays. On a tap, a
 * track that AudioPlaybackManager already holds is toggled. Otherwise the sound is read from the
 * DAO, a URI is resolved through the repository, and the track is started while its id sits in the
 * loading set. When the resolved play info counts as a preview, a SoundPreviewUi is published, and
 * a collector started in init keeps its remaining seconds and ended flag in step with the
 * manager's matching preview track. replayPreview and dismissPreview act on that same preview
 * state.
 */
package com.jalvirix.rumian.capability.playback.preview

import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.core.database.dao.SoundDao
import com.jalvirix.rumian.core.database.entity.SoundEntity
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver
import com.jalvirix.rumian.core.network.dto.ResourcePlayInfoDto
import com.jalvirix.rumian.data.repository.content.PlaybackResourceRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

@Singleton
class SoundPreviewManager @Inject constructor(
    private val soundDao: SoundDao,
    private val playbackResourceRepository: PlaybackResourceRepository,
    private val playbackManager: AudioPlaybackManager
) {
    /**
     * Common shape for a database row or the caller's metadata. isEnabled is compared with 1, so
     * any other value counts as unavailable.
     */
    private data class PlayableSound(
        val id: Int,
        val name: String,
        val iconCode: String?,
        val colorHex: String?,
        val isEnabled: Int
    )

    /**
     * SupervisorJob keeps one failing launch from cancelling the progress collector or later
     * launches. Main.immediate runs launched work at once when the caller is already on the main
     * thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Null means no sheet is shown. Only showPreviewSheet sets a non-null value.
     */
    private val _previewState = MutableStateFlow<SoundPreviewUi?>(null)
    val previewState: StateFlow<SoundPreviewUi?> = _previewState.asStateFlow()

    /**
     * Ids whose resolve is in flight. playOrToggle ignores taps on these, so a double tap cannot
     * start a second resolve.
     */
    private val _loadingSoundIds = MutableStateFlow<Set<Long>>(emptySet())
    val loadingSoundIds: StateFlow<Set<Long>> = _loadingSoundIds.asStateFlow()

    init {
        // Keep the preview sheet in sync with the matching preview track's progress.
        scope.launch {
            // Only changes to the whiteNoises list matter here. distinctUntilChanged skips
            // emissions equal to the previous list.
            playbackManager.state
                .map { it.whiteNoises }
                .distinctUntilChanged()
                .collect { tracks ->
                    val preview = _previewState.value ?: return@collect
                    // Only a track flagged isPreview counts. A full-play track with the same id
                    // leaves previewTrack null and marks the sheet ended.
                    val previewTrack = tracks.firstOrNull { it.soundId == preview.soundId && it.isPreview }
                    _previewState.update { current ->
                        if (current == null || current.soundId != preview.soundId) {
                            // The sheet is re-read inside update. If it was dismissed or switched
                            // to another sound after the snapshot above, it is left untouched.
                            return@update current
                        }
                        // The track is no longer in the manager's list, so the sheet shows ended
                        // with zero seconds remaining.
                        if (previewTrack == null) {
                            current.copy(
                                remainingSeconds = 0,
                                isPlaying = false,
                                isEnded = true
                            )
                        } else {
                            // Example: previewDurationSec 200 becomes 120, and null keeps the
                            // sheet's own total. A remaining value of 150 against a total of 120
                            // becomes 120, and a null remaining means the full total.
                            val totalSeconds = (previewTrack.previewDurationSec ?: current.totalSeconds)
                                .coerceIn(MIN_PREVIEW_SECONDS, MAX_PREVIEW_SECONDS)
                            val remaining = previewTrack.previewRemainingSec
                                ?.coerceIn(0, totalSeconds)
                                ?: totalSeconds
                            current.copy(
                                totalSeconds = totalSeconds,
                                remainingSeconds = remaining,
                                isPlaying = previewTrack.isPlaying && remaining > 0,
                                isEnded = remaining <= 0
                            )
                        }
                    }
                }
        }
    }

    /**
     * Returns silently for ids of zero or below and for ids still loading. Exceptions from
     * findSound, the enabled check or resolveSound reach the caller, but finally still clears the
     * loading mark.
     */
    suspend fun playOrToggle(meta: SoundPreviewMeta) {
        val soundId = meta.soundId.takeIf { it > 0L } ?: return
        if (_loadingSoundIds.value.contains(soundId)) {
            return
        }

        // Any track with this id, preview or not, is toggled instead of being resolved again.
        val existingTrack = playbackManager.state.value.whiteNoises.firstOrNull { it.soundId == soundId }
        if (existingTrack != null) {
            playbackManager.toggleWhiteNoise(soundId)
            // This has an effect only if the sheet belongs to this sound and has not ended.
            markPreviewPlaying(soundId = soundId, isPlaying = !existingTrack.isPlaying)
            return
        }

        markLoading(soundId, isLoading = true)
        try {
            val sound = findSound(meta)
            if (sound.isEnabled != 1) {
                throw IllegalStateException("声音资源暂不可用")
            }

            val playInfo = playbackResourceRepository.resolveSound(sound.id)
            // A preview plays once so that it can end. A full play is allowed to loop.
            val isPreview = playInfo.info.isPreviewPlayback()
            val trialSeconds = playInfo.info.previewSecondsOrNull()
            playbackManager.playWhiteNoise(
                soundId = sound.id.toLong(),
                uri = playInfo.uri,
                title = sound.name,
                fadeInMs = 360L,
                iconCode = sound.iconCode,
                colorHex = sound.colorHex,
                allowLoop = !isPreview,
                isPreview = isPreview,
                previewDurationSec = trialSeconds
            )

            // A full play removes a sheet left for the same sound. A sheet for a different sound
            // stays.
            if (isPreview) {
                showPreviewSheet(sound, playInfo.info)
            } else {
                clearPreviewIfSameSound(sound.id.toLong())
            }
        } finally {
            markLoading(soundId, isLoading = false)
        }
    }

    /**
     * One button with three cases. A playing sheet pauses. A paused sheet whose track still exists
     * resumes. An ended sheet, or one whose track is gone, is stopped, resolved again and
     * restarted. The cases are decided from the snapshot taken before launch.
     */
    fun replayPreview() {
        val preview = _previewState.value ?: return
        scope.launch {
            if (!preview.isEnded && preview.isPlaying) {
                playbackManager.toggleWhiteNoise(preview.soundId)
                markPreviewPlaying(preview.soundId, isPlaying = false)
                return@launch
            }

            if (!preview.isEnded && !preview.isPlaying) {
                // The sheet can say paused while its track has left the manager. In that case
                // control falls through to a fresh resolve.
                val resumeExisting = playbackManager.state.value.whiteNoises
                    .any { it.soundId == preview.soundId && !it.isPlaying }
                if (resumeExisting) {
                    playbackManager.toggleWhiteNoise(preview.soundId)
                    markPreviewPlaying(preview.soundId, isPlaying = true)
                    return@launch
                }
            }

            // The isEnabled of 1 given here only applies when the DAO has no row for the id.
            val sound = findSound(
                SoundPreviewMeta(
                    soundId = preview.soundId,
                    title = preview.title,
                    iconCode = preview.iconCode,
                    colorHex = preview.colorHex,
                    isEnabled = 1
                )
            )
            // Failures inside this launch are reported through the manager instead of being
            // thrown.
            if (sound.isEnabled != 1) {
                playbackManager.reportPlaybackError("声音资源暂不可用")
                return@launch
            }

            // The old track is stopped before resolving, so a failed resolve leaves nothing
            // playing for this id.
            playbackManager.stopWhiteNoise(preview.soundId, fadeOutMs = 120L)
            val playInfoResult = kotlin.runCatching {
                playbackResourceRepository.resolveSound(sound.id)
            }
            playInfoResult.exceptionOrNull()?.let { error ->
                val message = error.toSoundPreviewToastMessage("播放失败，请稍后重试")
                playbackManager.reportPlaybackError(message)
                return@launch
            }

            val playInfo = playInfoResult.getOrThrow()
            // If the play info no longer counts as a preview, the sound now loops and its sheet
            // closes.
            if (playInfo.info.isPreviewPlayback()) {
                playbackManager.playWhiteNoise(
                    soundId = sound.id.toLong(),
                    uri = playInfo.uri,
                    title = sound.name,
                    fadeInMs = 240L,
                    iconCode = sound.iconCode,
                    colorHex = sound.colorHex,
                    allowLoop = false,
                    isPreview = true,
                    previewDurationSec = playInfo.info.previewSecondsOrNull()
                )
                showPreviewSheet(sound, playInfo.info)
            } else {
                playbackManager.playWhiteNoise(
                    soundId = sound.id.toLong(),
                    uri = playInfo.uri,
                    title = sound.name,
                    fadeInMs = 240L,
                    iconCode = sound.iconCode,
                    colorHex = sound.colorHex,
                    allowLoop = true,
                    isPreview = false,
                    previewDurationSec = null
                )
                clearPreviewIfSameSound(sound.id.toLong())
            }
        }
    }

    /**
     * State clears at once so the sheet hides without waiting. The faded stop runs in scope. With
     * stopPlayback false, the track keeps playing.
     */
    fun dismissPreview(stopPlayback: Boolean = true) {
        val currentPreview = _previewState.value
        _previewState.value = null
        if (stopPlayback && currentPreview != null) {
            scope.launch {
                playbackManager.stopWhiteNoise(currentPreview.soundId, fadeOutMs = 240L)
            }
        }
    }

    /**
     * Throws for ids of zero or below and for ids outside the Int range, for example 5000000000. A
     * missing row falls back to the metadata with trimmed fields, a default name when the title is
     * blank, and null isEnabled treated as 1.
     */
    private suspend fun findSound(meta: SoundPreviewMeta): PlayableSound {
        val soundId = meta.soundId.takeIf { it > 0L } ?: throw IllegalStateException("声音资源暂不可用")
        val soundIdInt = soundId.toIntOrNull() ?: throw IllegalStateException("声音资源暂不可用")
        return soundDao.getByIdsOnce(listOf(soundIdInt)).firstOrNull()?.toPlayableSound()
            ?: PlayableSound(
                id = soundIdInt,
                name = meta.title.trim().ifBlank { "白噪音" },
                iconCode = meta.iconCode?.trim().orEmpty(),
                colorHex = meta.colorHex?.trim().orEmpty(),
                isEnabled = meta.isEnabled ?: 1
            )
    }

    /**
     * An unfinished sheet for another sound has its track stopped in the background. The new sheet
     * starts full and playing. Its total uses normalizePreviewSeconds, which falls back to 30
     * where the manager was given null.
     */
    private fun showPreviewSheet(sound: PlayableSound, info: ResourcePlayInfoDto) {
        val soundId = sound.id.toLong()
        val previewSeconds = normalizePreviewSeconds(info)
        val current = _previewState.value
        if (current != null && current.soundId != soundId && !current.isEnded) {
            scope.launch {
                playbackManager.stopWhiteNoise(current.soundId, fadeOutMs = 240L)
            }
        }
        _previewState.value = SoundPreviewUi(
            soundId = soundId,
            title = sound.name.trim().ifBlank { "VIP 声音" },
            iconCode = sound.iconCode,
            colorHex = sound.colorHex,
            totalSeconds = previewSeconds,
            remainingSeconds = previewSeconds,
            isPlaying = true,
            isEnded = false
        )
    }

    private fun clearPreviewIfSameSound(soundId: Long) {
        val currentPreview = _previewState.value ?: return
        if (currentPreview.soundId != soundId) {
            return
        }
        _previewState.value = null
    }

    /**
     * Ended sheets are never revived here. Only showPreviewSheet resets an ended sheet.
     */
    private fun markPreviewPlaying(soundId: Long, isPlaying: Boolean) {
        _previewState.update { current ->
            if (current == null || current.soundId != soundId || current.isEnded) {
                return@update current
            }
            current.copy(isPlaying = isPlaying)
        }
    }

    /**
     * Set add and remove make repeated calls harmless.
     */
    private fun markLoading(soundId: Long, isLoading: Boolean) {
        _loadingSoundIds.update { current ->
            if (isLoading) current + soundId else current - soundId
        }
    }

    /**
     * Matching is case-insensitive after trimming. Example: requiresVip true with trialSeconds 0
     * and playType null is not a preview, while the same values with trialSeconds 20 are.
     */
    private fun ResourcePlayInfoDto.isPreviewPlayback(): Boolean {
        val normalizedPlayType = playType?.trim()?.lowercase()
        val normalizedGrantedBy = grantedBy?.trim()?.lowercase()
        return normalizedPlayType == "preview" ||
            normalizedGrantedBy == "preview" ||
            (requiresVip == true && (trialSeconds ?: 0) > 0 && normalizedPlayType != "full")
    }

    /**
     * Example: 3 becomes 5, null or 0 becomes 30, and 500 becomes 120.
     */
    private fun normalizePreviewSeconds(info: ResourcePlayInfoDto): Int {
        val rawSeconds = info.trialSeconds?.takeIf { it > 0 } ?: DEFAULT_PREVIEW_SECONDS
        return rawSeconds.coerceIn(MIN_PREVIEW_SECONDS, MAX_PREVIEW_SECONDS)
    }

    /**
     * Returns null for missing or non-positive trialSeconds, so the manager gets no duration
     * instead of the default 30.
     */
    private fun ResourcePlayInfoDto.previewSecondsOrNull(): Int? {
        return trialSeconds?.takeIf { it > 0 }?.coerceIn(MIN_PREVIEW_SECONDS, MAX_PREVIEW_SECONDS)
    }

    /**
     * The range is checked first because toInt would otherwise wrap out-of-range values silently.
     */
    private fun Long.toIntOrNull(): Int? {
        return if (this >= Int.MIN_VALUE && this <= Int.MAX_VALUE) toInt() else null
    }

    private fun SoundEntity.toPlayableSound(): PlayableSound {
        return PlayableSound(
            id = id,
            name = name.trim().ifBlank { "白噪音" },
            iconCode = iconCode.trim(),
            colorHex = color.trim(),
            isEnabled = isEnabled
        )
    }

    /**
     * Messages containing any of the listed phrases are passed through unchanged. All others,
     * including null throwables, go to RequestErrorMessageResolver with the default.
     */
    private fun Throwable?.toSoundPreviewToastMessage(defaultMessage: String): String {
        val message = this?.message?.trim().orEmpty()
        return if (
            message.contains("当前无网络") ||
            message.contains("尚未缓存") ||
            message.contains("缓存文件已失效") ||
            message.contains("资源暂不可用")
        ) {
            message
        } else {
            RequestErrorMessageResolver.resolve(this, defaultMessage)
        }
    }

    /**
     * Bounds shared by the sheet's total, the manager's preview duration and the collector's
     * clamping.
     */
    private companion object {
        const val MIN_PREVIEW_SECONDS = 5
        const val DEFAULT_PREVIEW_SECONDS = 30
        const val MAX_PREVIEW_SECONDS = 120
    }
}
