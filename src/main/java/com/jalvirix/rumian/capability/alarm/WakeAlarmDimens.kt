package com.jalvirix.rumian.capability.alarm

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private object WakeAlarmDimens {
    val PageHPad = 20.dp

    val HourText = 56.sp
    val MinuteText = 56.sp
    val AmText = 13.sp

    val CenterGapXS = 6.dp
    val CenterGapM = 18.dp

    val MinuteLineW = 168.dp

    val AmRightPad = 4.dp
    val AmTopPad = 22.dp

    /**
     * A negative offset lifts the time block 118dp above its laid-out position.
     */
    val TimeOffsetY = (-118).dp

    val ButtonHeight = 56.dp
    /**
     * A fixed width, so the button does not stretch on wider screens.
     */
    val ButtonWidth  = 335.dp
    val ButtonRadius = 16.dp

    val BottomGap = 16.dp
    val BottomSpacer = 40.dp

    val ButtonIconSize = 24.dp
    val ButtonSidePad = 20.dp
}
