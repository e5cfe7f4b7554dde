package com.jalvirix.rumian.feature.alarmreminder

import java.util.UUID

/**
 * The reminder being edited; isNew marks one that has not been saved yet.
 */
data class AlarmReminderEditorState(
    val clientId: String,
    val serverId: Long? = null,
    val type: AlarmReminderType,
    val enabled: Boolean,
    val hour: Int,
    val minute: Int,
    val repeatDays: Int,
    val createdAtMillis: Long,
    val isNew: Boolean,
) {
    val pageTitle: String
        get() = if (isNew) "添加提醒" else "编辑提醒"

    val repeatText: String
        get() = toRepeatText(repeatDays)

    fun toSetting(): AlarmReminderSetting = AlarmReminderSetting(
        clientId = clientId,
        serverId = serverId,
        type = type,
        enabled = enabled,
        hour = hour,
        minute = minute,
        repeatDays = repeatDays,
        createdAtMillis = createdAtMillis,
    )
}

fun newAlarmReminderEditorState(
    type: AlarmReminderType = AlarmReminderType.SLEEP_REMINDER,
): AlarmReminderEditorState = AlarmReminderEditorState(
    clientId = UUID.randomUUID().toString(),
    type = type,
    enabled = true,
    hour = type.defaultHour,
    minute = type.defaultMinute,
    repeatDays = 127,
    createdAtMillis = System.currentTimeMillis(),
    isNew = true,
)

fun toEditorState(setting: AlarmReminderSetting): AlarmReminderEditorState = AlarmReminderEditorState(
    clientId = setting.clientId,
    serverId = setting.serverId,
    type = setting.type,
    enabled = setting.enabled,
    hour = setting.hour,
    minute = setting.minute,
    repeatDays = setting.repeatDays,
    createdAtMillis = setting.createdAtMillis,
    isNew = false,
)
