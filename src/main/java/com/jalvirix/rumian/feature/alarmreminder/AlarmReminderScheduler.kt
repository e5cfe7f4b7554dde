/*
 * Schedules one-shot wake-up alarms that broadcast to AlarmReminderReceiver at the next matching
 * weekday and time for each reminder setting. Each reminder is told apart by its clientId in the
 * intent's data URI. apply cancels any existing alarm for that id before scheduling again, while
 * rescheduleAll only schedules. scheduleNext finds the trigger time with nextTriggerMillis, packs
 * the setting's fields into a broadcast PendingIntent, and tries an exact idle-permitted alarm
 * before falling back to an inexact one. Alarms do not repeat, so each later occurrence needs
 * another scheduleNext call.
 */
package com.jalvirix.rumian.feature.alarmreminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.AlarmManagerCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Calendar
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AlarmReminderScheduler @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val context = context.applicationContext
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun apply(setting: AlarmReminderSetting) {
        // Cancelling first also clears a stale alarm when the setting has just been disabled.
        cancel(setting.clientId)
        if (setting.enabled) {
            scheduleNext(setting)
        }
    }

    fun rescheduleAll(settings: List<AlarmReminderSetting>) {
        settings.asSequence()
            .filter { it.enabled }
            .forEach(::scheduleNext)
    }

    fun scheduleNext(setting: AlarmReminderSetting) {
        if (!setting.enabled || setting.clientId.isBlank()) return
        val triggerAt = nextTriggerMillis(
            hour = setting.hour,
            minute = setting.minute,
            repeatDays = setting.repeatDays,
        )
        scheduleReminder(
            triggerAt = triggerAt,
            operation = pendingIntent(setting),
        )
    }

    fun cancel(clientId: String) {
        val normalizedClientId = clientId.trim()
        if (normalizedClientId.isBlank()) return
        // PendingIntent matching ignores extras and compares action, data and component, so an
        // intent without extras finds the alarm that scheduleNext set for the same id.
        val operation = pendingIntent(normalizedClientId)
        alarmManager.cancel(operation)
        // Cancelling the PendingIntent as well as the alarm removes the token from the system.
        operation.cancel()
    }

    fun canScheduleExactAlarms(): Boolean {
        // Before Android 12 (S) there is no exact-alarm permission to check, so exact alarms are
        // assumed allowed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager.canScheduleExactAlarms()
        } else {
            true
        }
    }

    private fun scheduleReminder(
        triggerAt: Long,
        operation: PendingIntent,
    ) {
        val scheduledExact = if (canScheduleExactAlarms()) {
            // setExactAndAllowWhileIdle can throw SecurityException if the permission is revoked
            // after the check; any failure sends control to the inexact path.
            runCatching {
                AlarmManagerCompat.setExactAndAllowWhileIdle(
                    alarmManager,
                    AlarmManager.RTC_WAKEUP,
                    triggerAt,
                    operation,
                )
            }.isSuccess
        } else {
            false
        }
        if (!scheduledExact) {
            scheduleInexactWhileIdle(triggerAt, operation)
        }
    }

    private fun scheduleInexactWhileIdle(
        triggerAt: Long,
        operation: PendingIntent,
    ) {
        // Any exception here is discarded, and then no alarm is set.
        runCatching {
            AlarmManagerCompat.setAndAllowWhileIdle(
                alarmManager,
                AlarmManager.RTC_WAKEUP,
                triggerAt,
                operation,
            )
        }
    }

    private fun pendingIntent(setting: AlarmReminderSetting): PendingIntent {
        // Values are clamped before they are sent: hour to 0..23, minute to 0..59, and repeatDays
        // to 1..127, the range of seven-bit masks with at least one day set.
        val intent = baseIntent(setting.clientId)
            .putExtra(EXTRA_TYPE_CODE, setting.type.code)
            .putExtra(EXTRA_ENABLED, setting.enabled)
            .putExtra(EXTRA_HOUR, setting.hour.coerceIn(0, 23))
            .putExtra(EXTRA_MINUTE, setting.minute.coerceIn(0, 59))
            .putExtra(EXTRA_REPEAT_DAYS, setting.repeatDays.coerceIn(1, 127))
            .putExtra(EXTRA_CREATED_AT_MILLIS, setting.createdAtMillis.coerceAtLeast(0L))
        return broadcastPendingIntent(intent)
    }

    private fun pendingIntent(clientId: String): PendingIntent {
        return broadcastPendingIntent(baseIntent(clientId))
    }

    private fun broadcastPendingIntent(intent: Intent): PendingIntent {
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so a
        // reschedule carries the latest setting values.
        return PendingIntent.getBroadcast(
            context,
            REQUEST_CODE_REMINDER,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    private fun baseIntent(clientId: String): Intent {
        return Intent(context, AlarmReminderReceiver::class.java)
            .setAction(ACTION_DAILY_REMINDER)
            .setData(
                Uri.Builder()
                    .scheme("sleep")
                    .authority("daily-reminder")
                    .appendPath(clientId)
                    .build(),
            )
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    private fun nextTriggerMillis(
        hour: Int,
        minute: Int,
        repeatDays: Int,
    ): Long {
        val now = Calendar.getInstance()
        val normalizedDays = repeatDays.coerceIn(1, 127)
        // Range 0..7 covers eight days, so the same weekday next week is reached. For example,
        // with repeatDays 1 (Monday only) and hour 8, on Monday at 09:00 day 0 is already past,
        // and day 7 gives next Monday at 08:00.
        for (daysAhead in 0..7) {
            val candidate = Calendar.getInstance().apply {
                add(Calendar.DAY_OF_YEAR, daysAhead)
                set(Calendar.HOUR_OF_DAY, hour.coerceIn(0, 23))
                set(Calendar.MINUTE, minute.coerceIn(0, 59))
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            val dayBit = dayBit(candidate.get(Calendar.DAY_OF_WEEK))
            // Infix and binds tighter than !=, so this tests the candidate's weekday bit in the
            // mask.
            if (normalizedDays and dayBit != 0 && candidate.after(now)) {
                return candidate.timeInMillis
            }
        }
        // Reached only if none of the eight candidates matched; it sets the trigger one day after
        // now.
        return now.timeInMillis + AlarmManager.INTERVAL_DAY
    }

    // Repeat-day mask: Monday is bit 0 through Sunday at bit 6.
    private fun dayBit(calendarDayOfWeek: Int): Int {
        return when (calendarDayOfWeek) {
            Calendar.MONDAY -> 1
            Calendar.TUESDAY -> 2
            Calendar.WEDNESDAY -> 4
            Calendar.THURSDAY -> 8
            Calendar.FRIDAY -> 16
            Calendar.SATURDAY -> 32
            Calendar.SUNDAY -> 64
            else -> 1
        }
    }

    companion object {
        const val ACTION_DAILY_REMINDER = "com.jalvirix.rumian.action.DAILY_REMINDER"
        const val EXTRA_TYPE_CODE = "extra_reminder_type"
        const val EXTRA_ENABLED = "extra_reminder_enabled"
        const val EXTRA_HOUR = "extra_reminder_hour"
        const val EXTRA_MINUTE = "extra_reminder_minute"
        const val EXTRA_REPEAT_DAYS = "extra_reminder_repeat_days"
        const val EXTRA_CREATED_AT_MILLIS = "extra_reminder_created_at"

        /**
         * All reminders share this request code because the data URI, not the code, keeps their
         * PendingIntents apart.
         */
        private const val REQUEST_CODE_REMINDER = 31_000
    }
}
