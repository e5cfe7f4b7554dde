/*
 * Holds a chart series and a set of x-axis label indexes, and renders PeriodNoiseChart from both
 * when invoked inside a lazy list item.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SleepPeriodNoiseChartItem(
    private val chartSeries: PeriodChartSeries,
    private val visibleXAxisLabelIndexes: Set<Int>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        PeriodNoiseChart(
            series = chartSeries,
            visibleLabelIndexes = visibleXAxisLabelIndexes
        )
    }
}
