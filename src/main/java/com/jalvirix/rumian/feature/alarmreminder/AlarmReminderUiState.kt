/*
 * Holds a loading flag, reminder settings and an optional editing state.
 */
package com.jalvirix.rumian.feature.alarmreminder

data class AlarmReminderUiState(
    val loading: Boolean = false,
    val settings: List<AlarmReminderSetting> = emptyList(),
    val editing: AlarmReminderEditorState? = null
)
