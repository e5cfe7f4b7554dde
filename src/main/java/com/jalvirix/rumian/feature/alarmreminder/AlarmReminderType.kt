/*
 * Defines the three reminder kinds and maps stored codes back to a kind. Each kind carries a
 * stable code, user-facing texts and a default 24-hour time. Lookup trims and upper-cases the
 * input first, so " nap_reminder " resolves to NAP_REMINDER. fromCode falls back to SLEEP_REMINDER
 * where fromCodeOrNull returns null.
 */
package com.jalvirix.rumian.feature.alarmreminder

enum class AlarmReminderType(
    val code: String,
    val title: String,
    val description: String,
    val notificationTitle: String,
    val notificationText: String,
    val defaultHour: Int,
    val defaultMinute: Int
) {
    SLEEP_REMINDER(
        code = "SLEEP_REMINDER",
        title = "就寝提醒",
        description = "提醒自己按计划结束一天，准备入睡",
        notificationTitle = "准备入睡了",
        notificationText = "放下手中的事情，让身心慢慢安静下来吧",
        defaultHour = 23,
        defaultMinute = 0
    ),
    NAP_REMINDER(
        code = "NAP_REMINDER",
        title = "小憩提醒",
        description = "在白天留出一段短暂的恢复时间",
        notificationTitle = "准备小憩了",
        notificationText = "停下手中的事情，小憩一下再继续吧",
        defaultHour = 13,
        defaultMinute = 0
    ),
    /**
     * Default hour 22 and minute 15 read as 22:15 on the 24-hour clock.
     */
    BEDTIME_RITUAL(
        code = "BEDTIME_RITUAL",
        title = "睡前仪式提醒",
        description = "开始放松、冥想或睡前准备",
        notificationTitle = "开始睡前仪式吧",
        notificationText = "调暗灯光，放松身心，慢慢进入睡眠状态吧",
        defaultHour = 22,
        defaultMinute = 15
    );

    companion object {
        fun fromCode(code: String): AlarmReminderType {
            return fromCodeOrNull(code) ?: SLEEP_REMINDER
        }

        fun fromCodeOrNull(code: String): AlarmReminderType? {
            val normalizedCode = code
                .trim()
                .uppercase()
            return entries.firstOrNull { it.code == normalizedCode }
        }

        fun reminderTypes(): List<AlarmReminderType> {
            // Returns a new list in declaration order: sleep, nap, then ritual.
            return entries.toList()
        }
    }
}
