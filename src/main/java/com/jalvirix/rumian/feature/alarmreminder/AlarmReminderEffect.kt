package com.jalvirix.rumian.feature.alarmreminder

sealed interface AlarmReminderEffect {
    data class ShowToast(val message: String) : AlarmReminderEffect
}
