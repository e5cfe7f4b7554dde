/*
 * One selectable ringtone: the stored code plus its shown title and description.
 */
package com.jalvirix.rumian.capability.alarm

data class WakeRingtoneOption(
    val code: String,
    val title: String,
    val description: String,
)
