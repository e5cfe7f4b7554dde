/*
 * Holds fixed layout sizes, currently a 44 dp bottom padding for lists.
 */
package com.jalvirix.rumian.feature.sleep.assistant

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal object SleepAssistantUiSpecs {
    val listBottomPadding: Dp = 44.dp
}
