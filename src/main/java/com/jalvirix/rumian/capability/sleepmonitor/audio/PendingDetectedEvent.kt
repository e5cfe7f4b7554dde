/*
 * Holds a detected sound event open so later detections can be folded into it before it is
 * emitted. from() wraps a DetectedSoundEvent, mergeWith() returns a new extended instance each
 * time, and toDetectedSoundEvent() converts the result back.
 */
package com.jalvirix.rumian.capability.sleepmonitor.audio

internal data class PendingDetectedEvent(
    val startTimeMillis: Long,
    val endTimeMillis: Long,
    val eventType: SoundEventType,
    val category: SleepSoundCategory,
    val peakLevelDb: Int,
    val confidence: Int,
    val reliability: Int,
    val clipPcmData: ShortArray,
    val sampleRate: Int,
    val note: String?
) {
    fun mergeWith(newEvent: DetectedSoundEvent): PendingDetectedEvent {
        // Older audio goes first and the new clip after it, so trimming from the end keeps the
        // most recent sound.
        val combinedPcm = ShortArray(clipPcmData.size + newEvent.clipPcmData.size)
        System.arraycopy(clipPcmData, 0, combinedPcm, 0, clipPcmData.size)
        System.arraycopy(newEvent.clipPcmData, 0, combinedPcm, clipPcmData.size, newEvent.clipPcmData.size)

        // Keep only the most recent MAX_MERGED_PCM_SECONDS of audio
        val maxSamples = sampleRate * MAX_MERGED_PCM_SECONDS
        // At 16000 Hz the limit is 352000 samples; a 20 s clip plus a 5 s clip gives 400000, and
        // the oldest 48000 are dropped.
        val trimmedPcm = combinedPcm.takeLastShorts(maxSamples)

        // Start time, event type, category and sample rate stay those of the first event; level,
        // confidence and reliability take the larger of the two values.
        return copy(
            endTimeMillis = newEvent.endTimeMillis,
            peakLevelDb = maxOf(peakLevelDb, newEvent.peakLevelDb),
            confidence = maxOf(confidence, newEvent.confidence),
            reliability = maxOf(reliability, newEvent.reliability),
            clipPcmData = trimmedPcm,
            note = if (newEvent.reliability > reliability ||
                (newEvent.reliability == reliability && newEvent.confidence > confidence)
            ) {
                // The new note wins only on higher reliability, or equal reliability with higher
                // confidence; a full tie keeps the existing note.
                newEvent.note
            } else {
                note
            }
        )
    }

    fun toDetectedSoundEvent() = DetectedSoundEvent(
        startTimeMillis = startTimeMillis,
        endTimeMillis = endTimeMillis,
        eventType = eventType,
        category = category,
        peakLevelDb = peakLevelDb,
        confidence = confidence,
        reliability = reliability,
        clipPcmData = clipPcmData,
        sampleRate = sampleRate,
        note = note
    )

    companion object {
        /** Maximum PCM duration to retain in a merged event clip. */
        private const val MAX_MERGED_PCM_SECONDS = 22

        // The clip array reference is passed through, so both objects share the same PCM buffer.
        fun from(event: DetectedSoundEvent) = PendingDetectedEvent(
            startTimeMillis = event.startTimeMillis,
            endTimeMillis = event.endTimeMillis,
            eventType = event.eventType,
            category = event.category,
            peakLevelDb = event.peakLevelDb,
            confidence = event.confidence,
            reliability = event.reliability,
            clipPcmData = event.clipPcmData,
            sampleRate = event.sampleRate,
            note = event.note
        )
    }
}
