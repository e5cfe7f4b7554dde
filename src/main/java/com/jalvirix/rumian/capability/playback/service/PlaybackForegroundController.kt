/*
 * Starts the playback service and asks it to stop when idle.
 */
package com.jalvirix.rumian.capability.playback.service

interface PlaybackForegroundController {
    fun ensureServiceRunning()
    fun requestStopIfIdle(isAnyPlaying: Boolean)
}
