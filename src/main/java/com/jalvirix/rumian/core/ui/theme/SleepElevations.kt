/*
 * Groups four immutable elevation levels in dp, rising from 0 for flat surfaces to 12 for
 * overlays.
 */
package com.jalvirix.rumian.core.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Immutable
data class SleepElevations(
    val flat: Dp = 0.dp,
    val card: Dp = 1.dp,
    val floating: Dp = 6.dp,
    val overlay: Dp = 12.dp
)
