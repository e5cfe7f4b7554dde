/*
 * Minutes shown when a sleep report is skipped for being too short.
 */
package com.jalvirix.rumian.app

data class AppSleepReportTooShortPromptUi(
    val recordDurationMinutes: Int,
    val minRequiredMinutes: Int,
)
