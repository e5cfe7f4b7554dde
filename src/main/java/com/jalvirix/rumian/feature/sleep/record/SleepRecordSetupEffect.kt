package com.jalvirix.rumian.feature.sleep.record

/**
 * One-off events from the record setup page: open the sleep screen once the session has started,
 * or show a toast with the failure text.
 */
sealed interface SleepRecordSetupEffect {
    data object NavigateToSleep : SleepRecordSetupEffect

    data class ShowToast(val message: String) : SleepRecordSetupEffect
}
