/*
 * Holds the fixed sizes for the wake alarm screen: page padding, clock text sizes and gaps, the
 * upward offset of the time block, and each action button's width, height, corner radius and
 * spacing.
 */
package com.jalvirix.rumian.capability.alarm

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object WakeAlarmDimens {
    val pageHPad = 20.dp

    val hourText = 56.sp
    val minuteText = 56.sp
    val amText = 13.sp

    val centerGapXS = 6.dp
    val centerGapM = 18.dp

    val minuteLineW = 168.dp

    val amRightPad = 4.dp
    val amTopPad = 22.dp

    val timeOffsetY = (-118).dp

    val buttonHeight = 56.dp
    val buttonWidth  = 335.dp
    val buttonRadius = 16.dp

    val bottomGap = 16.dp
    val bottomSpacer = 40.dp

    val buttonIconSize = 24.dp
    val buttonSidePad = 20.dp
}
