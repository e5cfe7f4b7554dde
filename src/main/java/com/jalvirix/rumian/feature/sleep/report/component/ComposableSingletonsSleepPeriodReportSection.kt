/*
 * Supplies one stored lazy-list item lambda that draws a fixed 4 dp vertical gap; since it is a
 * top-level value, every caller reuses the same instance.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val sleepPeriodReportItemSpacer: @Composable (LazyItemScope.() -> Unit) =
    {
        Spacer(modifier = Modifier.height(4.dp))
    }
