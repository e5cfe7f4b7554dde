/*
 * Pairs background and text colors used to style one level.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.ui.graphics.Color

internal data class LevelStyle(
    val bg: Color,
    val text: Color,
)
