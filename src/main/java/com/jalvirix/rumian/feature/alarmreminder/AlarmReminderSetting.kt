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
