/*
 * Lets callers start or restore the sleep monitor service, refresh its notification, and stop it.
 */
package com.jalvirix.rumian.capability.sleepmonitor.service

interface SleepMonitorServiceController {
    fun ensureServiceRunning(
        sessionId: Long? = null,
        startTimeMillis: Long? = null,
        restoreIfNeeded: Boolean = false
    )

    fun refreshNotification()

    fun stopService()
}
