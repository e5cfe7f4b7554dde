package com.jalvirix.rumian.feature.search

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Private at top level, so only code in this file can read these sizes.
 */
private object SearchTabSpecs {
    val StartPadding = 20.dp
    val EndPadding = 20.dp
    val TopPadding = 10.dp
    val ContainerHeight = 64.dp

    val ItemSpacing = 24.dp

    val IndicatorBaseWidth = 18.dp
    val IndicatorStretch = 10.dp
    val IndicatorHeight = 3.dp
    val IndicatorTopGap = 3.dp

    val UnselectedFontSize = 16.sp
    val SelectedFontSize = 18.sp
}
