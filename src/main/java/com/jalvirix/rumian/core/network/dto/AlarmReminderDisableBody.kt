/*
 * Two-field payload that identifies a reminder by client ID and type.
 */
package com.jalvirix.rumian.core.network.dto

data class AlarmReminderDisableBody(
    val clientId: String,
    val type: String,
)
