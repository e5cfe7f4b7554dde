/*
 * Fixed dp sizes for loading dots: 5 dp dots set 3 dp apart.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.ui.unit.dp

internal object SleepPlayableListItemSpecs {
    val LoadingDotSize = 5.dp
    val LoadingDotSpacing = 3.dp
}
