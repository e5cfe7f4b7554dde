/*
 * Keeps the report's UiState and two click callbacks, and when invoked inside a lazy list item
 * renders PeriodRangeRow labelled with the state's rangeText.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract

internal class SleepPeriodRangeRowItem(
    private val uiState: SleepPeriodReportContract.UiState,
    private val onPreviousClick: () -> Unit,
    private val onNextClick: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Both callbacks are passed through unchanged, so the code that builds this item decides
        // what previous and next clicks do.
        PeriodRangeRow(
            rangeLabel = uiState.rangeText,
            onPreviousClick = onPreviousClick,
            onNextClick = onNextClick
        )
    }
}
