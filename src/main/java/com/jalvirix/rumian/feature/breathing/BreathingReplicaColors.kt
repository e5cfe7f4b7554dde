/*
 * Groups a base color, a glow color and a primary text color into one value.
 */
package com.jalvirix.rumian.feature.breathing

import androidx.compose.ui.graphics.Color

internal data class BreathingReplicaColors(
    val baseColor: Color,
    val glowColor: Color,
    val primaryText: Color,
)
