package com.jalvirix.rumian.core.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Spacing scale ascending from xxs to xxxl, plus the page gutter, section gap, bottom inset of
 * scrolling content and the touch-target sizes. Provided through LocalSleepSpacing.
 */
@Immutable
data class SleepSpacing(
    val xxs: Dp = 2.dp,
    val xs: Dp = 4.dp,
    val sm: Dp = 8.dp,
    val md: Dp = 12.dp,
    val lg: Dp = 16.dp,
    val xl: Dp = 20.dp,
    val xxl: Dp = 24.dp,
    val xxxl: Dp = 32.dp,
    val pageHorizontal: Dp = 20.dp,
    val sectionVertical: Dp = 24.dp,
    val contentBottom: Dp = 96.dp,
    val controlHeight: Dp = 44.dp,
    val touchTarget: Dp = 48.dp,
    val compactTouchTarget: Dp = 40.dp,
)
