/*
 * Save payload carrying client ID, type, enabled flag and time, with repeatDays defaulting to 127.
 */
package com.jalvirix.rumian.core.network.dto

data class AlarmReminderSaveBody(
    val clientId: String,
    val type: String,
    val enabled: Boolean,
    val hour: Int,
    val minute: Int,
    val repeatDays: Int = 127,
)
