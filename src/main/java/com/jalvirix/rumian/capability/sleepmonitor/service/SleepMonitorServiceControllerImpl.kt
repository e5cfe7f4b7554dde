/*
 * Sends action intents to SleepMonitorService so callers can start or resume a monitoring session,
 * refresh its notification, or ask it to stop. Each public method builds an explicit intent with
 * an action string and any extras, then passes it to startServiceSafely. That method picks a
 * foreground or plain start and discards any exception thrown, so callers get no signal when a
 * start fails.
 */
package com.jalvirix.rumian.capability.sleepmonitor.service

import android.content.Context
import android.content.Intent
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SleepMonitorServiceControllerImpl @Inject constructor(
    @param:ApplicationContext private val context: Context,
) : SleepMonitorServiceController {

    override fun ensureServiceRunning(
        sessionId: Long?,
        startTimeMillis: Long?,
        restoreIfNeeded: Boolean
    ) {
        val intent = Intent(context, SleepMonitorService::class.java).apply {
            action = "com.jalvirix.rumian.data.sleepmonitor.service.ACTION_START_OR_RESUME"
            // A null session id or start time leaves that extra out entirely, so the service sees
            // it as absent rather than as some value.
            sessionId?.let { putExtra("extra_session_id", it) }
            startTimeMillis?.let { putExtra("extra_session_start_time", it) }
            putExtra("extra_restore_if_needed", restoreIfNeeded)
        }
        startServiceSafely(intent, startAsForeground = true)
    }

    override fun refreshNotification() {
        val intent = Intent(context, SleepMonitorService::class.java).apply {
            action = "com.jalvirix.rumian.data.sleepmonitor.service.ACTION_REFRESH"
        }
        startServiceSafely(intent, startAsForeground = true)
    }

    override fun stopService() {
        // ACTION_STOP lets the service flush the final sample before it stops itself; stopService
        // alone would destroy it before that flush runs.
        val intent = Intent(context, SleepMonitorService::class.java).apply {
            action = "com.jalvirix.rumian.data.sleepmonitor.service.ACTION_STOP"
        }
        startServiceSafely(intent, startAsForeground = false)
    }

    private fun startServiceSafely(intent: Intent, startAsForeground: Boolean) {
        runCatching {
            // Below API 26 startForegroundService does not exist, so every intent falls back to
            // startService there.
            if (startAsForeground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }
    }
}
