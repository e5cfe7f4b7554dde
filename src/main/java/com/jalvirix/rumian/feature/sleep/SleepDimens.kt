/*
 * Fixed dp and sp sizes for the sleep screen layout, kept in one internal object. The values are
 * plain constants, so there is no shared state and no required call order.
 */
package com.jalvirix.rumian.feature.sleep

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object SleepDimens {
    val PageHPad = 20.dp
    /**
     * The 48dp touch area wraps the 24dp icon, which leaves 12dp of padding on each side.
     */
    val TopActionTouch = 48.dp
    val TopActionIcon = 24.dp
    val TopActionPadTop = 4.dp
    val TopActionPadEnd = 12.dp
    val HourText = 56.sp
    val MinuteText = 56.sp
    val AmText = 13.sp
    val CenterGapXS = 6.dp
    val CenterGapS = 130.dp
    val CenterGapM = 18.dp
    val MinuteLineW = 168.dp
    val AmRightPad = 4.dp
    val AmTopPad = 22.dp
    val AlarmPillHPad = 16.dp
    val AlarmPillVPad = 7.dp
    val AlarmIcon = 18.dp
    val StopSize = 58.dp
    val StopIcon = 28.dp
    val NoiseBottomPadding = 2.dp
    val NoiseWaveHeight = 12.dp
    val NoiseLabelTop = 4.dp
    val NoiseLabelText = 11.sp
    val NoiseInfoIcon = 14.dp

    // 底部播放器为噪音组件预留的高度
    val BottomPlayerNoiseReserve = 42.dp
}
