/*
 * Maps stored wake ringtone codes to display labels and lists the two choices offered to the user;
 * blank or unknown codes fall back to the default label, as WakeRingtoneResolver.normalize does.
 */
package com.jalvirix.rumian.capability.alarm

internal const val DEFAULT_WAKE_RINGTONE = "system_alarm"
internal const val SYSTEM_ALARM_RINGTONE = "system_alarm"
internal const val PIANO_RINGTONE = "piano"

// "dopamine" and "butterfly" are shown as the piano ringtone.
fun String.toWakeRingtoneText(): String = when (trim().lowercase()) {
    PIANO_RINGTONE, "dopamine", "butterfly" -> "钢琴铃声"
    SYSTEM_ALARM_RINGTONE -> "默认铃声"
    else -> "默认铃声"
}

/**
 * Each option code is a value normalize returns unchanged, so a saved choice survives
 * normalization.
 */
fun wakeRingtoneOptions(): List<WakeRingtoneOption> = listOf(
    WakeRingtoneOption(
        code = SYSTEM_ALARM_RINGTONE,
        title = "默认铃声",
        description = "使用手机当前设置的默认闹钟铃声",
    ),
    WakeRingtoneOption(
        code = PIANO_RINGTONE,
        title = "钢琴铃声",
        description = "应用内置的柔和钢琴铃声",
    ),
)
