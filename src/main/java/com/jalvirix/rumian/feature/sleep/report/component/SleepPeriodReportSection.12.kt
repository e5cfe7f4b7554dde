package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private val TextWeak = SleepReportColors.textWeak
private val NapBar = SleepReportColors.stageNap
private val NoiseAverageBar = SleepReportColors.primaryMuted
private val NoiseMaxBar = SleepReportColors.primary

@Composable
internal fun PeriodNoiseChart(
    series: PeriodChartSeries,
    visibleLabelIndexes: Set<Int>
) {
    PeriodRegularityChartCard("\u73af\u5883\u566a\u97f3") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            LegendLine("\u5e73\u5747\u5206\u8d1d", NoiseAverageBar.copy(alpha = 0.72f))
            Spacer(Modifier.width(18.dp))
            LegendLine("\u6700\u5927\u5206\u8d1d", NoiseMaxBar)
            // The weighted spacer pushes the unit text to the right end of the legend row.
            Spacer(Modifier.weight(1f))
            Text("\u5355\u4f4d\uff1a\u5206\u8d1d", color = TextWeak, fontSize = SleepReportTypeScale.caption, lineHeight = SleepReportTypeScale.bodyLarge)
        }
        Spacer(Modifier.height(10.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // The axis labels are fixed strings listed from top to bottom, highest first. They are
            // not derived from the series values.
            PeriodYAxisTextLabels(
                labels = listOf("48", "32", "16", "00"),
                modifier = Modifier
                    .width(28.dp)
                    .height(136.dp)
            )
            Spacer(Modifier.width(8.dp))
            // The weight gives the plot and its labels all the width left after the 28dp axis and
            // 8dp gap, so both span the same width.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // noiseHasData is separate from the hasData used by the nap chart, so one chart
                // can be empty while the other has data.
                PeriodNoiseChartCanvas(series.avgNoiseValues, series.maxNoiseValues, series.noiseHasData)
                PeriodLabels(series.labels, visibleLabelIndexes)
            }
        }
    }
}

@Composable
internal fun PeriodNapDurationChart(
    series: PeriodChartSeries,
    visibleLabelIndexes: Set<Int>
) {
    // maxAxisValue 30 equals the top axis label, so change both together or bar heights stop
    // matching the labels.
    PeriodAxisBarCard(
        title = "\u5c0f\u61a9\u65f6\u957f",
        unit = "\u5206\u949f",
        axisLabels = listOf("30", "20", "10", "00"),
        maxAxisValue = 30,
        values = series.durationValues,
        labels = series.labels,
        hasData = series.hasData,
        visibleLabelIndexes = visibleLabelIndexes,
        color = NapBar
    )
}
