/*
 * Splits one raw collapse progress into two staged values: icon progress spans raw 0 to 0.30, and
 * bar progress spans raw 0.35 to 1. For example, raw 0.675 gives bar progress 0.5.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp

class PracticeDetailCollapseState internal constructor(
    val statusBarTop: Dp,
    private val rawProgressState: State<Float>,
) {
    val iconProgress: Float
        get() = (rawProgressState.value / 0.30f).coerceIn(0f, 1f)

    val barProgress: Float
        get() = ((rawProgressState.value - 0.35f) / 0.65f).coerceIn(0f, 1f)
}
