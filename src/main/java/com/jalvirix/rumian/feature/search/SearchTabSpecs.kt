/*
 * Constant dimensions and text sizes for the search tab row, covering its paddings, height, tab
 * spacing, indicator bar shape, and selected versus unselected fonts.
 */
package com.jalvirix.rumian.feature.search

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object SearchTabSpecs {
    val startPadding = 20.dp
    val endPadding = 20.dp
    val topPadding = 10.dp
    val containerHeight = 64.dp

    val itemSpacing = 24.dp

    val indicatorBaseWidth = 18.dp
    val indicatorStretch = 10.dp
    val indicatorHeight = 3.dp
    val indicatorTopGap = 3.dp

    val unselectedFontSize = 16.sp
    val selectedFontSize = 18.sp
}
