/*
 * Connects the playback state store to the foreground service controller and the play-history
 * reporter. Both the foreground stop request and the history report read a fresh snapshot from
 * PlaybackStateStore, so each reflects the state that is current when it runs. A history report
 * describes exactly one thing, chosen in priority order: a content item, then a preset mix, then
 * the live white-noise tracks, and otherwise nothing.
 */
package com.jalvirix.rumian.capability.playback.manager

import com.jalvirix.rumian.capability.playback.history.PlaybackHistoryReporter
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.service.PlaybackForegroundController
import com.jalvirix.rumian.capability.playback.state.PlaybackStateStore
import com.jalvirix.rumian.core.network.dto.PlayHistoryReportBody
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.roundToInt

@Singleton
class PlaybackRuntimeController @Inject constructor(
    private val stateStore: PlaybackStateStore,
    private val foregroundController: PlaybackForegroundController,
    private val historyReporter: PlaybackHistoryReporter,
) {
    fun ensureForegroundService() {
        foregroundController.ensureServiceRunning()
    }

    /**
     * Any remaining content, white-noise track or preset mix id counts as busy even when nothing
     * is playing. The controller therefore receives false only when the caller reports no playback
     * and the store holds none of these.
     */
    fun requestStopForegroundIfIdle(isActuallyAnythingPlaying: Boolean) {
        val snapshot = stateStore.snapshot()
        val hasSnapshot = snapshot.content != null ||
            snapshot.whiteNoise.tracks.isNotEmpty() ||
            snapshot.presetMixId != null
        foregroundController.requestStopIfIdle(isActuallyAnythingPlaying || hasSnapshot)
    }

    fun scheduleHistoryReport() {
        // The body is passed as a lambda, so it is built from the snapshot at the moment the
        // reporter invokes it, not when scheduling happens.
        historyReporter.schedule { buildPlayHistoryReportBody() }
    }

    /**
     * Returns null when the store holds no content, no preset mix with both an id and a target
     * type, and no non-preview track.
     */
    private fun buildPlayHistoryReportBody(): PlayHistoryReportBody? {
        val playbackState = stateStore.snapshot()
        val content = playbackState.content
        if (content != null) {
            val audioContentType = when (content.type) {
                ContentType.MEDITATION -> AUDIO_CONTENT_TYPE_MEDITATION
                ContentType.STORY -> AUDIO_CONTENT_TYPE_STORY
            }
            // Position and duration are truncated to whole seconds, so 125,900 ms is reported as
            // 125.
            return PlayHistoryReportBody(
                targetType = TARGET_TYPE_AUDIO,
                targetId = content.id,
                contentType = audioContentType,
                title = content.subtitle,
                cover = content.coverUrl,
                brief = if (audioContentType == AUDIO_CONTENT_TYPE_MEDITATION) "冥想音频" else "故事音频",
                lastProgressSec = (content.positionMs / 1000L).toInt(),
                durationSec = (content.durationMs / 1000L).toInt(),
            )
        }

        val targetType = playbackState.presetMixTargetType
        val presetMixId = playbackState.presetMixId
        // A preset mix id without a target type is skipped, and the method falls through to the
        // track check.
        if (presetMixId != null && targetType != null) {
            return PlayHistoryReportBody(
                targetType = targetType,
                targetId = presetMixId,
                title = playbackState.presetMixTitle,
                cover = playbackState.presetMixCoverUrl,
                brief = when (targetType) {
                    TARGET_TYPE_USER_COMBINATION_SOUND -> "我的组合"
                    else -> "组合音"
                },
            )
        }

        // Preview tracks are excluded. At most three tracks are reported, matching the three
        // sound slots.
        val liveTracks = playbackState.whiteNoise.tracks.filterNot { it.isPreview }
        if (liveTracks.isNotEmpty()) {
            val reportedTracks = liveTracks.take(3)
            // Each reported track becomes soundId:percent, joined by "|". For example, sounds 7
            // and 12 at volumes 0.5 and 1.3 give "7:50|12:100", and the third slot stays null.
            val ambientMix = reportedTracks
                .joinToString("|") { "${it.soundId}:${it.volume.toPercent()}" }
            // Tracks without titles are left out of the title, and if no track has one, the fixed
            // fallback title is used.
            val title = reportedTracks
                .mapNotNull { it.title }
                .joinToString(" · ")
                .ifBlank { "自由组合" }
            return PlayHistoryReportBody(
                targetType = TARGET_TYPE_TEMP_SOUND_MIX,
                title = title,
                brief = "临时白噪音组合",
                mixKey = ambientMix,
                sound1Id = reportedTracks.getOrNull(0)?.soundId,
                sound1Volume = reportedTracks.getOrNull(0)?.volume?.toPercent(),
                sound2Id = reportedTracks.getOrNull(1)?.soundId,
                sound2Volume = reportedTracks.getOrNull(1)?.volume?.toPercent(),
                sound3Id = reportedTracks.getOrNull(2)?.soundId,
                sound3Volume = reportedTracks.getOrNull(2)?.volume?.toPercent(),
            )
        }

        return null
    }

    /**
     * Volumes are clamped to 0..1 before scaling and rounding, so 0.456 gives 46 and -0.2 gives 0.
     */
    private fun Float.toPercent(): Int = (this.coerceIn(0f, 1f) * 100f).roundToInt()

    /**
     * Numeric codes written into the report body's targetType and contentType fields.
     */
    companion object {
        private const val TARGET_TYPE_AUDIO = 4
        private const val TARGET_TYPE_USER_COMBINATION_SOUND = 5
        private const val TARGET_TYPE_TEMP_SOUND_MIX = 6
        private const val AUDIO_CONTENT_TYPE_MEDITATION = 1
        private const val AUDIO_CONTENT_TYPE_STORY = 2
    }
}
