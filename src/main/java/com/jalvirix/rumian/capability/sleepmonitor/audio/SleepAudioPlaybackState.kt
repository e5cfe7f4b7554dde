/*
 * Holds the current clip path, play flag, position, duration and any error message.
 */
package com.jalvirix.rumian.capability.sleepmonitor.audio

data class SleepAudioPlaybackState(
    val currentPath: String? = null,
    val isPlaying: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val errorMessage: String? = null,
)
