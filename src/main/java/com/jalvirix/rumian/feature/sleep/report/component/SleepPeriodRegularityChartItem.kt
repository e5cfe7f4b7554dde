/*
 * Combines the report's UiState with a chart series and visible label indexes, and renders
 * PeriodSleepRegularityChart when invoked inside a lazy list item.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract

internal class SleepPeriodRegularityChartItem(
    private val uiState: SleepPeriodReportContract.UiState,
    private val chartSeries: PeriodChartSeries,
    private val visibleXAxisLabelIndexes: Set<Int>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Points come from uiState while axis labels come from chartSeries, so the chart takes its
        // data and its labels from two separate objects.
        PeriodSleepRegularityChart(
            points = uiState.points,
            labels = chartSeries.labels,
            visibleLabelIndexes = visibleXAxisLabelIndexes
        )
    }
}
