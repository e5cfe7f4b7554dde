/*
 * Handles the wake-alarm broadcast by pausing the sleep session and bringing up the wake screen.
 * onReceive returns early unless privacy consent has been stored. Otherwise it holds the broadcast
 * open with goAsync and a short partial wake lock while a coroutine on the IO dispatcher does the
 * work. That coroutine reads the feature settings and calls the session manager through a Hilt
 * entry point. launchWakeUi posts a full-screen, silent alarm notification when allowed, and also
 * tries to start WakeAlarmActivity directly. The finally block releases the wake lock and finishes
 * the pending result however the work ends.
 */
package com.jalvirix.rumian.capability.alarm

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.jalvirix.rumian.R
import com.jalvirix.rumian.core.privacy.PrivacyConsentManager
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WakeAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // Returning before goAsync means nothing is left pending and no wake lock is taken when
        // consent is missing.
        if (!PrivacyConsentManager.hasPersistedConsent(context)) {
            return
        }
        // goAsync keeps the broadcast alive after onReceive returns, and finish must be called
        // once; the finally block makes sure that happens.
        val pendingResult = goAsync()
        val appContext = context.applicationContext
        // A missing intent or a missing label extra falls back to the default label.
        val label = intent?.getStringExtra(WakeAlarmManager.EXTRA_LABEL) ?: "睡眠唤醒"

        val wakeLock = acquireReceiverWakeLock(appContext)
        // The receiver has no scope of its own, so a standalone scope runs the work off the main
        // thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The system creates this receiver, not Hilt, so singletons are fetched through
                // the entry point.
                val entryPoint = EntryPointAccessors.fromApplication(
                    appContext,
                    WakeAlarmReceiverEntryPoint::class.java
                )
                val settings = entryPoint.sleepMonitorFeatureSettingsRepository().getSnapshot()

                // A failed pause is swallowed so the wake UI is still shown. An exception from
                // getSnapshot above would skip launchWakeUi but still reach the finally block.
                runCatching {
                    entryPoint.sleepSessionManager().pauseForWakeAlarm()
                }
                launchWakeUi(
                    context = appContext,
                    label = label,
                    ringtoneCode = settings.ringtoneCode,
                    vibrationEnabled = settings.ringVibrationEnabled
                )
            } finally {
                runCatching {
                    // The lock is null if acquiring it failed, and it may already have been
                    // released by its timeout.
                    if (wakeLock?.isHeld == true) {
                        wakeLock.release()
                    }
                }
                pendingResult.finish()
            }
        }
    }

    private fun launchWakeUi(
        context: Context,
        label: String,
        ringtoneCode: String,
        vibrationEnabled: Boolean
    ) {
        val launchIntent = Intent(context, WakeAlarmActivity::class.java).apply {
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_USER_ACTION
            )
            putExtra("wake_alarm_label", label)
            // The ringtone code travels as an extra, while vibrationEnabled only affects which
            // channel is chosen below.
            putExtra("extra_ringtone_code", ringtoneCode)
        }
        val contentIntent = PendingIntent.getActivity(
            context,
            REQUEST_CODE_WAKE_ALARM_UI,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = ensureWakeAlarmChannel(notificationManager, vibrationEnabled)
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so on older versions
        // posting is always allowed.
        val canPostNotification =
            Build.VERSION.SDK_INT < 33 ||
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED

        if (canPostNotification) {
            // setSilent and setDefaults(0) suppress the notification's own sound, and the
            // full-screen intent lets the system open the activity over a locked or idle device.
            val notification = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(label)
                .setContentText("该起床啦")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setFullScreenIntent(contentIntent, true)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setOngoing(true)
                .setSilent(true)
                .setDefaults(0)
                .build()

            notificationManager.notify(NOTIFICATION_ID, notification)
        }

        // The direct start is tried even after posting. If the system refuses it, the exception is
        // dropped, and the notification, if it was posted, is the only way in.
        runCatching {
            context.startActivity(launchIntent)
        }

    }

    private fun acquireReceiverWakeLock(context: Context): PowerManager.WakeLock? {
        // Returns null instead of throwing if the wake lock cannot be created or acquired.
        return runCatching {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            val wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "DeepSleep:WakeAlarmReceiver"
            )
            // The lock is not reference-counted, so the single release in onReceive drops it
            // however many times it was acquired.
            wakeLock.setReferenceCounted(false)
            // WAKE_LOCK_TIMEOUT_MS of 12 seconds caps how long the CPU stays awake if the
            // coroutine never finishes.
            wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS)
            wakeLock
        }.getOrNull()
    }

    private fun ensureWakeAlarmChannel(
        notificationManager: NotificationManager,
        vibrationEnabled: Boolean
    ): String {
        // Vibration gets its own channel per setting because the app cannot change a channel's
        // vibration after creating it. For example, vibration on gives wake_alarm_channel_vib.
        val channelId = CHANNEL_ID_BASE + if (vibrationEnabled) "_vib" else "_novib"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "睡眠唤醒通知"
                enableVibration(vibrationEnabled)
                if (!vibrationEnabled) {
                    vibrationPattern = longArrayOf(0)
                }
                setBypassDnd(true)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            // Creating a channel that already exists keeps its behaviour settings, so calling this
            // on every alarm leaves both channels as first created.
            notificationManager.createNotificationChannel(channel)
        }
        return channelId
    }

    companion object {
        private const val CHANNEL_ID_BASE = "wake_alarm_channel"
        private const val CHANNEL_NAME = "睡眠唤醒"
        private const val NOTIFICATION_ID = 20001
        private const val REQUEST_CODE_WAKE_ALARM_UI = 20002
        private const val WAKE_LOCK_TIMEOUT_MS = 12_000L
    }
}
