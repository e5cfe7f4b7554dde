/*
 * One-shot navigation results after continuing or ending an interrupted sleep record.
 */
package com.jalvirix.rumian.app

sealed interface SleepRecordInterruptionEffect {
    data object NavigateToSleep : SleepRecordInterruptionEffect

    data class NavigateToReport(val reportId: Long) : SleepRecordInterruptionEffect
}
