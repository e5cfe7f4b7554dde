/*
 * Default row heights, top-bar height and icon-container sizes; as a data class, single values can
 * be overridden with copy.
 */
package com.jalvirix.rumian.core.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class SleepComponentSizes(
    val topBarHeight: Dp = 56.dp,
    val compactRowHeight: Dp = 48.dp,
    val listRowHeight: Dp = 56.dp,
    val roomyRowHeight: Dp = 64.dp,
    val smallIconContainer: Dp = 32.dp,
    val iconContainer: Dp = 40.dp,
    val largeIconContainer: Dp = 48.dp,
)
