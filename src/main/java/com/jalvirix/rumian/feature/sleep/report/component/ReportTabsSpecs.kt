/*
 * Shared sizes for the report tabs: outer and inner padding, corner radii for the control and its
 * pill, and label text size.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ReportTabsSpecs {
    val HorizontalPadding = 20.dp
    val InnerPadding = 4.dp
    val ControlCorner: Dp = 24.dp
    val PillCorner: Dp = 20.dp
    val TextSize: TextUnit = 16.sp
}
