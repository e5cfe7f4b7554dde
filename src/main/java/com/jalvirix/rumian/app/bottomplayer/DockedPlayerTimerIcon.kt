/*
 * Hands the timer state and tint to TimerIconContent, so the docked player draws its timer icon
 * through that shared content.
 */
package com.jalvirix.rumian.app.bottomplayer

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.jalvirix.rumian.capability.alarm.TimerUiState

@Composable
private fun DockedPlayerTimerIcon(timerState: TimerUiState, iconTint: Color) {
    TimerIconContent(timerState, iconTint)
}
