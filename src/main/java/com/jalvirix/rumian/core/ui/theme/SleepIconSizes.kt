/*
 * Bundles seven immutable icon sizes in dp, rising from 12 to 30; each default can be overridden
 * through the constructor.
 */
package com.jalvirix.rumian.core.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Immutable
data class SleepIconSizes(
    val tiny: Dp = 12.dp,
    val small: Dp = 16.dp,
    val compact: Dp = 18.dp,
    val list: Dp = 20.dp,
    val standard: Dp = 24.dp,
    val prominent: Dp = 28.dp,
    val mediaPrimary: Dp = 30.dp
)
