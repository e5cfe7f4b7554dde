/*
 * Builds the ongoing, silent sleep-monitoring notification on the sleep_monitor channel; tapping
 * it reopens MainActivity.
 */
package com.jalvirix.rumian.capability.sleepmonitor.service

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.jalvirix.rumian.R
import com.jalvirix.rumian.app.MainActivity

class SleepMonitorNotificationFactory(
    private val context: Context
) {
    fun createMonitoringNotification(statusText: String = "正在智能监测睡眠"): Notification {
        val openAppIntent = Intent(context, MainActivity::class.java).apply {
            // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front
            // instead of stacking another copy.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // The fixed request code makes every call resolve to the same PendingIntent, which
        // FLAG_UPDATE_CURRENT refreshes in place; recent Android versions require a mutability
        // flag such as FLAG_IMMUTABLE.
        val contentIntent = PendingIntent.getActivity(
            context,
            REQUEST_CODE_CONTENT,
            openAppIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Only the first post alerts, so later calls with new status text update the notification
        // quietly.
        return NotificationCompat.Builder(context, "sleep_monitor")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("DeepSleep 睡眠监测")
            .setContentText(statusText)
            .setSubText("低功耗运行中")
            .setContentIntent(contentIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .setSilent(true)
            .build()
    }

    companion object {
        private const val REQUEST_CODE_CONTENT = 4101
    }
}
