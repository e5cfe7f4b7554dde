/*
 * Schedules and cancels a single wake-up alarm through the system AlarmManager. The public
 * schedule methods turn a clock time, a nap length or a nap start into epoch milliseconds in the
 * device's default zone. Each time is cut to whole minutes, and each method then hands the result
 * to scheduleAt. scheduleAt registers an alarm-clock entry that fires a broadcast to
 * WakeAlarmReceiver and offers WakeAlarmActivity as the tap target. If the system refuses that, it
 * falls back to exact and then inexact idle alarms. Both PendingIntents use fixed request codes,
 * so a new schedule replaces the previous one, and cancel can rebuild them to remove it.
 */
package com.jalvirix.rumian.capability.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.AlarmManagerCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class WakeAlarmManager @Inject constructor(
    @param:ApplicationContext private val context: Context,
) {
    companion object {
        /**
         * The broadcast carries this action along with the label and trigger-time extras, and the
         * receiver reads EXTRA_LABEL back out.
         */
        const val ACTION_WAKE_ALARM = "com.jalvirix.rumian.action.WAKE_ALARM"
        const val EXTRA_LABEL = "extra_label"
        const val EXTRA_TRIGGER_AT = "extra_trigger_at"
        /**
         * With fixed request codes there is at most one broadcast and one activity PendingIntent
         * of each kind, and FLAG_UPDATE_CURRENT overwrites their extras when an alarm is
         * rescheduled.
         */
        private const val REQUEST_CODE_WAKE_ALARM = 10086
        private const val REQUEST_CODE_WAKE_ALARM_UI = 10087
    }

    /**
     * The service is looked up from the context on every access rather than cached.
     */
    private val alarmManager: AlarmManager
        get() = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Below Android 12 there is no exact-alarm permission to check, so scheduling is reported as
     * allowed.
     */
    fun canScheduleExactAlarms(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager.canScheduleExactAlarms()
        } else {
            true
        }
    }

    /**
     * Both PendingIntents are built before scheduling so the fallback path can reuse the same
     * broadcast operation.
     */
    fun scheduleAt(triggerAtMillis: Long, label: String = "睡眠唤醒") {
        val receiverOperation = createWakeAlarmReceiverPendingIntent(triggerAtMillis, label)
        val showIntent = createWakeAlarmActivityPendingIntent(triggerAtMillis, label)
        runCatching {
            AlarmManagerCompat.setAlarmClock(
                alarmManager,
                triggerAtMillis,
                showIntent,
                receiverOperation
            )
        }.onFailure {
            // Alarm clocks may be refused (e.g. missing exact-alarm permission); fall back to a plain alarm.
            scheduleFallback(triggerAtMillis, receiverOperation)
        }
    }

    fun scheduleForSleep(hour24: Int, minute: Int, label: String = "睡眠唤醒"): Long {
        // Seconds and nanos are dropped so the comparison below works at minute granularity.
        val now = LocalDateTime.now().toMinutePrecision()
        // Out-of-range values are clamped, so a request for 25:70 becomes 23:59.
        val target = now
            .withHour(hour24.coerceIn(0, 23))
            .withMinute(minute.coerceIn(0, 59))
            .toMinutePrecision()
        // A target at or before the current minute moves to the next day: at 23:30 a request for
        // 7:00 fires tomorrow at 7:00, and a request for 23:30 itself also fires tomorrow rather
        // than at once.
        val targetAt = if (!target.isAfter(now)) target.plusDays(1) else target
        val triggerAtMillis = targetAt.toEpochMillis()
        scheduleAt(triggerAtMillis, label)
        return triggerAtMillis
    }

    fun scheduleForNap(napMinutes: Int, label: String = "小憩唤醒"): Long {
        val sanitized = NapDurationPolicy.sanitize(napMinutes)
        val now = LocalDateTime.now().toMinutePrecision()
        val target = now.plusMinutes(sanitized.toLong())
        val triggerAtMillis = target.toEpochMillis()
        scheduleAt(triggerAtMillis, label)
        return triggerAtMillis
    }

    fun scheduleForNapFromStart(startTimeMillis: Long, napMinutes: Int, label: String = "小憩唤醒"): Long {
        val sanitized = NapDurationPolicy.sanitize(napMinutes)
        // A zero or negative start falls back to the current time.
        val safeStart = if (startTimeMillis > 0L) startTimeMillis else System.currentTimeMillis()
        val start = Instant.ofEpochMilli(safeStart).atZone(ZoneId.systemDefault()).toLocalDateTime()
        // The start is truncated before adding, so a start at 13:05:40 with 20 sanitized minutes
        // gives 13:25:00.
        val target = start.toMinutePrecision().plusMinutes(sanitized.toLong())
        val triggerAtMillis = target.toEpochMillis()
        scheduleAt(triggerAtMillis, label)
        return triggerAtMillis
    }

    fun cancel() {
        // The extras passed here do not matter, because PendingIntent matching ignores extras; the
        // same component, action and request code find the scheduled entry.
        val receiverOperation = createWakeAlarmReceiverPendingIntent(triggerAtMillis = 0L, label = "")
        alarmManager.cancel(receiverOperation)
        // Cancelling the PendingIntent tokens as well as the alarm stops any copy held elsewhere
        // from firing later.
        receiverOperation.cancel()
        createWakeAlarmActivityPendingIntent(triggerAtMillis = 0L, label = "").cancel()
    }

    private fun scheduleFallback(triggerAtMillis: Long, operation: PendingIntent) {
        runCatching {
            AlarmManagerCompat.setExactAndAllowWhileIdle(
                alarmManager,
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                operation
            )
        }.onFailure {
            // If exact scheduling is also refused, an inexact alarm that may still run while idle
            // is set. A failure here is not caught and reaches the caller of scheduleAt.
            AlarmManagerCompat.setAndAllowWhileIdle(
                alarmManager,
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                operation
            )
        }
    }

    private fun createWakeAlarmReceiverPendingIntent(triggerAtMillis: Long, label: String): PendingIntent {
        val intent = Intent(context, WakeAlarmReceiver::class.java).apply {
            action = ACTION_WAKE_ALARM
            addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
            putExtra(EXTRA_TRIGGER_AT, triggerAtMillis)
            putExtra(EXTRA_LABEL, label)
        }
        return PendingIntent.getBroadcast(
            context,
            REQUEST_CODE_WAKE_ALARM,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun createWakeAlarmActivityPendingIntent(triggerAtMillis: Long, label: String): PendingIntent {
        val intent = Intent(context, WakeAlarmActivity::class.java).apply {
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_USER_ACTION
            )
            putExtra(EXTRA_TRIGGER_AT, triggerAtMillis)
            putExtra(EXTRA_LABEL, label)
            putExtra("wake_alarm_label", label)
        }
        return PendingIntent.getActivity(
            context,
            REQUEST_CODE_WAKE_ALARM_UI,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}

/**
 * Keeps the date, hour and minute, and zeroes the seconds and nanoseconds.
 */
private fun java.time.LocalDateTime.toMinutePrecision(): java.time.LocalDateTime {
    return withSecond(0).withNano(0)
}

/**
 * Resolves the wall-clock time in the current default zone, so the stored epoch value does not
 * move if the zone changes after scheduling.
 */
private fun java.time.LocalDateTime.toEpochMillis(): Long {
    return atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
}
