/*
 * Reminder record whose defaults make one built without values blank, disabled, set to hour 0
 * minute 0 with repeatDays 127, and with a null id.
 */
package com.jalvirix.rumian.core.network.dto

data class AlarmReminderDto(
    val id: Long? = null,
    val clientId: String = "",
    val type: String = "",
    val title: String = "",
    val enabled: Boolean = false,
    val hour: Int = 0,
    val minute: Int = 0,
    val repeatDays: Int = 127,
    val timeText: String = "",
)
