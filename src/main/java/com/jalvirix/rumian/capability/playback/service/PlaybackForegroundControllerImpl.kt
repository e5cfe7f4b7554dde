/*
 * Starts PlaybackService through the application context, and sends it a stop-request action only
 * when nothing is playing.
 */
package com.jalvirix.rumian.capability.playback.service

import android.content.Context
import android.content.Intent
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PlaybackForegroundControllerImpl @Inject constructor(
    @param:ApplicationContext private val context: Context
) : PlaybackForegroundController {

    override fun ensureServiceRunning() {
        val intent = Intent(context, PlaybackService::class.java)
        // From Android 8, this start must use startForegroundService, after which the service has
        // to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    override fun requestStopIfIdle(isAnyPlaying: Boolean) {
        // When anything is playing, no intent is sent at all.
        if (isAnyPlaying) return
        val intent = Intent(context, PlaybackService::class.java).apply {
            action = "com.jalvirix.rumian.data.player.service.ACTION_MAY_STOP"
        }
        // Delivered as an ordinary start command carrying the action; whether the service stops
        // depends on how it handles that action.
        context.startService(intent)
    }
}
