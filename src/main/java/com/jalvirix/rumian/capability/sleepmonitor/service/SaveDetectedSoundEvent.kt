/*
 * Stores the audio clip of a detected sound event while holding the retention mutex. The policy
 * check, clip write, eviction of older clips and row update of one save therefore never interleave
 * with another save that holds the same mutex. The retention policy receives the session's
 * playable events and the estimated WAV size of the new clip. From these it decides whether to
 * save at all and which existing clips to drop.
 */
package com.jalvirix.rumian.capability.sleepmonitor.service

import com.jalvirix.rumian.capability.sleepmonitor.audio.DetectedSoundEvent

import kotlinx.coroutines.sync.withLock

internal suspend fun SleepMonitorService.saveDetectedSoundEvent(
    event: DetectedSoundEvent,
    sessionId: Long,
    eventConfidence: Int,
    eventId: Long
) {
    audioRetentionMutex.withLock {
        val estimatedWavBytes = audioRetentionPolicy.estimateWavBytes(event.clipPcmData.size)
        val playableEvents = sleepAudioEventDao.getPlayableBySessionId(sessionId)
        val plan = audioRetentionPolicy.evaluate(
            sessionId = sessionId,
            startTimeMillis = event.startTimeMillis,
            endTimeMillis = event.endTimeMillis,
            note = event.note,
            confidence = eventConfidence,
            peakLevelDb = event.peakLevelDb,
            incomingBytes = estimatedWavBytes,
            existingEvents = playableEvents
        )

        if (!plan.shouldSave) return@withLock

        val stored = audioClipWriter.writeWavClip(
            sessionId = sessionId,
            eventStartTimeMillis = event.startTimeMillis,
            pcmData = event.clipPcmData,
            sampleRate = event.sampleRate
        )
        // Returning here, before the evictions, means older clips are removed only once the new
        // clip has actually been written.
        if (stored == null) return@withLock

        plan.eventsToDelete.forEach { existing ->
            audioRetentionPolicy.deleteClipFile(existing.clipFilePath)
            sleepAudioEventDao.clearClip(existing.id)
        }

        // stored pairs the written file path with the clip duration in milliseconds, as the named
        // arguments show.
        val updatedRows = sleepAudioEventDao.updateClip(
            eventId = eventId,
            clipFilePath = stored.first,
            clipDurationMs = stored.second
        )
        // The event row is gone, so the freshly written clip would be orphaned
        if (updatedRows == 0) {
            audioRetentionPolicy.deleteClipFile(stored.first)
        }
    }
}
