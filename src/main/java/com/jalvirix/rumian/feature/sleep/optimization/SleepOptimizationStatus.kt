package com.jalvirix.rumian.feature.sleep.optimization

/**
 * Immutable snapshot; data-class equality compares all four flags, including the two non-required
 * confirmations.
 */
data class SleepOptimizationStatus(
    val ignoringBatteryOptimization: Boolean,
    val backgroundRunningConfirmed: Boolean,
    val lockRecentsConfirmed: Boolean,
    val notificationEnabled: Boolean,
) {
    // Only battery optimization and notifications count; the two user confirmations are not required.
    val allOptimized: Boolean
        get() = ignoringBatteryOptimization && notificationEnabled
}
