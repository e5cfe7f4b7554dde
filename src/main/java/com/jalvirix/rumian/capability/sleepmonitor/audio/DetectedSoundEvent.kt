package com.jalvirix.rumian.capability.sleepmonitor.audio

/**
 * A classified sound event as the detector hands it out: its time span, classification and the
 * event's own PCM (pre-roll included, at most the last 22 s) for the clip.
 */
data class DetectedSoundEvent(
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
)
