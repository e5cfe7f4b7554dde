package com.jalvirix.rumian.feature.alarmreminder

data class AlarmReminderSetting(
    val clientId: String,
    val serverId: Long? = null,
    val type: AlarmReminderType,
    val enabled: Boolean,
    val hour: Int,
    val minute: Int,
    // Bit mask of weekdays; 127 means every day
    val repeatDays: Int = 127,
    val createdAtMillis: Long = System.currentTimeMillis()
) {
    /**
     * Out-of-range values are clamped rather than rejected, so hour 25 and minute 7 display as
     * 23:07.
     */
    val timeText: String
        get() = "%02d:%02d".format(
            hour.coerceIn(0, 23),
            minute.coerceIn(0, 59)
        )

    val repeatText: String
        get() = toRepeatText(repeatDays)
}

private val WEEKDAY_LABELS = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

/**
 * Mask bit 1 is Monday through bit 64 for Sunday; 127, 31 and 96 have names of their own.
 */
fun toRepeatText(repeatDays: Int): String = when (val mask = repeatDays.coerceIn(1, 127)) {
    127 -> "每天"
    31 -> "周一至周五"
    96 -> "周末"
    else -> WEEKDAY_LABELS.filterIndexed { index, _ -> mask and (1 shl index) != 0 }.joinToString(" ")
}

val Int.repeatText: String
    get() = toRepeatText(this)

/**
 * The client id of a reminder that the server stored before client ids existed: one per type.
 */
fun legacyReminderClientId(type: AlarmReminderType): String = "legacy_${type.code.lowercase()}"
