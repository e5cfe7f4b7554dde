/*
 * Keeps the report screen's UiState and, when invoked inside a lazy list item, renders
 * PeriodInsightCard with that whole state.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract

internal class SleepPeriodInsightCardItem(
    private val uiState: SleepPeriodReportContract.UiState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        PeriodInsightCard(state = uiState)
    }
}
