/*
 * One colored ring arc, given as a start angle and a sweep angle.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.ui.graphics.Color

internal data class RenderedRingSegment(
    val startAngle: Float,
    val sweepAngle: Float,
    val color: Color,
)
