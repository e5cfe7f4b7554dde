package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract

/**
 * Every chart gets the same visibleLabelIndexes, so all of them thin their labels the same way.
 */
@Composable
private fun PeriodScoreChart(
    series: PeriodChartSeries,
    visibleLabelIndexes: Set<Int>
) {
    PeriodChartCard(title = "睡眠质量得分", unit = "分") {
        PeriodScoreBarChart(
            values = series.scoreValues,
            labels = series.labels,
            hasData = series.hasData,
            visibleLabelIndexes = visibleLabelIndexes,
        )
    }
}

@Composable
private fun PeriodEfficiencyChart(
    series: PeriodChartSeries,
    visibleLabelIndexes: Set<Int>
) {
    // Efficiency reuses the score bar chart, so both charts share one label set and one no-data
    // rule.
    PeriodChartCard(title = "睡着占比", unit = "%") {
        PeriodScoreBarChart(
            values = series.efficiencyValues,
            labels = series.labels,
            hasData = series.hasData,
            visibleLabelIndexes = visibleLabelIndexes,
        )
    }
}

@Composable
private fun PeriodSleepRegularityChart(
    points: List<SleepPeriodReportContract.DayPointUi>,
    labels: List<String>,
    visibleLabelIndexes: Set<Int>
) {
    PeriodRegularityChartCard(title = "睡眠规律性") {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            // The fixed 46 dp axis column plus the 8 dp spacer shift the plot right, so the day
            // labels below it line up with the plot, not the axis.
            RegularityYAxisLabels(
                modifier = Modifier
                    .width(46.dp)
                    .height(166.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // Weight 1f gives the plot and its labels all the width left after the axis, so each
            // label sits under its own point.
            Column(modifier = Modifier.weight(1f)) {
                SleepRegularityCanvas(points = points)
                PeriodLabels(labels = labels, visibleLabelIndexes = visibleLabelIndexes)
            }
        }
    }
}
