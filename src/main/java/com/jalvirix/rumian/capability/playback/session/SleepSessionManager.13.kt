package com.jalvirix.rumian.capability.playback.session

import android.util.Log
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.MixTrackRecipe
import com.jalvirix.rumian.core.database.dao.SoundDao
import com.jalvirix.rumian.data.repository.content.PlaybackResourceRepository
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

// This file holds part of the SleepSessionManager class: restoring a saved mix snapshot and
// restoring assistant playback, including the error report when a restore fails.
// Members used here and declared elsewhere in the class:
// private suspend fun startPlaybackOnly(request: SleepLaunchRequest)
// private class RestoredSleepMixTrack(snapshot: SleepMixTrackSnapshot, sound: SoundEntity, uri: Uri, isPreview: Boolean, previewDurationSec: Int?)
//     snapshot, sound, uri, isPreview, previewDurationSec
@Singleton
class SleepSessionManager @Inject constructor(
    private val playbackManager: AudioPlaybackManager,
    private val soundDao: SoundDao,
    private val playbackResourceRepository: PlaybackResourceRepository
) {
    companion object {
        private const val TAG = "SleepSessionManager"
    }

    private suspend fun playPersistedMixSnapshot(
        request: SleepLaunchRequest,
        preservePresetMeta: Boolean
    ): Boolean {
        val snapshots = SleepMixTrackSnapshotCodec.decode(request.mixTrackSnapshotJson)
        if (snapshots.isEmpty()) return false

        // Any id that is not numeric drops out here, and the size check below then rejects the
        // whole snapshot.
        val soundIds = snapshots.mapNotNull { it.soundId.toIntOrNull() }
        if (soundIds.size != snapshots.size) return false

        val soundsById = soundDao.getByIdsOnce(soundIds)
            .associateBy { it.id.toLong() }
        // A missing row or a duplicate sound id in the snapshot leaves the map smaller than the
        // list, and the whole restore is rejected.
        if (soundsById.size != snapshots.size) return false

        // Because map is inline, the return false inside it leaves the whole function, so one
        // disabled or unresolvable sound aborts the restore before anything has been stopped.
        val restoredTracks = snapshots.map { snapshot ->
            val sound = soundsById[snapshot.soundId]?.takeIf { it.isEnabled == 1 } ?: return false
            val resolved = runCatching { playbackResourceRepository.resolveSound(sound.id) }.getOrNull() ?: return false
            RestoredSleepMixTrack(
                snapshot = snapshot,
                sound = sound,
                uri = resolved.uri,
                isPreview = isPreviewPlayback(resolved.info),
                previewDurationSec = previewSecondsOrNull(resolved.info)
            )
        }

        playbackManager.stopContent()
        playbackManager.stopAllWhiteNoise(0L)

        if (preservePresetMeta) {
            playbackManager.setPresetMixMeta(
                presetId = request.recommendContentId ?: return false,
                presetTitle = request.title,
                presetCover = request.cover,
                targetType = request.recommendTargetType,
                soundIds = snapshots.map { it.soundId },
                tracks = snapshots.map {
                    MixTrackRecipe(
                        soundId = it.soundId,
                        volumePercent = it.volumePercent,
                        speed = it.speed
                    )
                }
            )
        } else {
            playbackManager.clearPresetMixMeta()
        }

        restoredTracks.forEach { track ->
            playbackManager.playWhiteNoise(
                soundId = track.snapshot.soundId,
                url = track.uri,
                name = track.sound.name,
                volume = track.snapshot.volumePercent / 100f,
                rampDurationMs = 350L,
                activateWakeLock = false,
                iconCode = track.sound.iconCode,
                colorHex = track.sound.color,
                provideContentMetadata = !track.isPreview,
                constrainToSixtySeconds = track.isPreview,
                constrainToDurationSeconds = track.previewDurationSec
            )
            // Each track is started first and paused afterwards, because toggleWhiteNoise flips
            // the state of a track that has just started playing.
            playbackManager.setWhiteNoiseSpeed(track.snapshot.soundId, track.snapshot.speed)
            // A track at 0% volume stays paused even when it was saved as playing. Volume maps to
            // a fraction, so 40% plays at 0.4f.
            val shouldPlay = track.snapshot.isPlaying && track.snapshot.volumePercent > 0
            if (!shouldPlay) {
                playbackManager.toggleWhiteNoise(track.snapshot.soundId)
            }
        }

        return true
    }

    private suspend fun restoreAssistantPlaybackWithoutBlockingSession(request: SleepLaunchRequest): Boolean {
        // runCatching also catches cancellation, so it is rethrown below to keep coroutine
        // cancellation working.
        return runCatching {
            playbackManager.stopAll()
            startPlaybackOnly(request)
            // This runs only when startPlaybackOnly did not throw.
            playbackManager.clearPlaybackError()
        }.onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            Log.w(
                TAG,
                "restore assistant playback failed: targetType=${request.recommendTargetType}, targetId=${request.recommendContentId}, kind=${request.assistantKind}",
                throwable
            )
            // A failure is reported to the user and returns false instead of throwing, so the
            // caller's session keeps going.
            playbackManager.reportPlaybackError("\u7761\u7720\u76d1\u6d4b\u5df2\u6062\u590d\uff0c\u52a9\u7720\u58f0\u97f3\u6682\u672a\u6062\u590d\uff0c\u53ef\u7a0d\u540e\u91cd\u65b0\u64ad\u653e")
        }.isSuccess
    }
}
