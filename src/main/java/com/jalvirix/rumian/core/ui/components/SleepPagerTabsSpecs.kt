/*
 * Fixed dp measurements for pager tabs: a 36 dp pill inside a 40 dp touch height.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.ui.unit.dp

internal object SleepPagerTabsSpecs {
    val HorizontalPadding = 20.dp
    val TouchHeight = 40.dp
    val PillHeight = 36.dp
    val BottomPadding = 12.dp
    val ItemSpacing = 12.dp
    val TextHorizontalPadding = 18.dp
    /**
     * 18 dp is half of the 36 dp pill height, which gives the pill fully round ends.
     */
    val PillCorner = 18.dp
}
