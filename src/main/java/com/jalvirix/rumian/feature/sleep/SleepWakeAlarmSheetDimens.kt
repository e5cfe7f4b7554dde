/*
 * Fixed dp sizes for the wake-alarm sheet's header, close touch area, pickers, estimate row,
 * button and padding.
 */
package com.jalvirix.rumian.feature.sleep

import androidx.compose.ui.unit.dp

internal object SleepWakeAlarmSheetDimens {
    val CornerRadius = 20.dp
    val HorizontalPadding = 20.dp
    val HeaderHeight = 56.dp
    val CloseTouch = 48.dp
    val PickerHeight = 130.dp
    /**
     * This is 2dp taller than PickerHeight.
     */
    val NapPickerHeight = 132.dp
    val EstimateTop = 16.dp
    val EstimateHeight = 38.dp
    val ButtonTop = 24.dp
    val ButtonHeight = 52.dp
    val BottomPadding = 20.dp
}
