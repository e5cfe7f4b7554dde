/*
 * One classifier verdict: event type, sleep category, confidence and reliability scores, whether
 * to persist it, and a note.
 */
package com.jalvirix.rumian.capability.sleepmonitor.audio

data class SoundClassification(
    val eventType: SoundEventType,
    val category: SleepSoundCategory,
    val confidence: Int,
    val reliability: Int,
    val shouldPersist: Boolean,
    val note: String,
)
