/*
 * Pairs the recorded and required minute counts that SleepReportTooShortDialog takes as
 * parameters.
 */
package com.jalvirix.rumian.feature.sleep

data class SleepReportTooShortPromptUi(
    val recordDurationMinutes: Int,
    val minRequiredMinutes: Int,
)
