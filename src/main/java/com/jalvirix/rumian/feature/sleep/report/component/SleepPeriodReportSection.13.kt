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

// Chart card with a unit label, the Y-axis labels, the bar chart canvas and the period labels.
@Composable
private fun PeriodAxisBarCard(
    title: String,
    unit: String,
    yAxisLabels: List<String>,
    maxValue: Int,
    values: List<Int>,
    labels: List<String>,
    hasData: List<Boolean>,
    visibleLabelIndexes: Set<Int>,
    barColor: Color
) {
    PeriodRegularityChartCard(title = title) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The weighted spacer takes all free width, so the unit label sits at the right edge
            // even though the row is arranged from the start.
            Spacer(Modifier.weight(1f))
            Text(
                "单位：$unit",
                color = TextWeak,
                fontSize = SleepReportTypeScale.caption,
                lineHeight = SleepReportTypeScale.bodyLarge,
            )
        }
        Spacer(Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            PeriodYAxisTextLabels(
                labels = yAxisLabels,
                modifier = Modifier
                    .width(28.dp)
                    .height(136.dp)
            )
            Spacer(Modifier.width(8.dp))
            // Weight 1f gives the chart column whatever width is left after the 28.dp axis labels
            // and the 8.dp gap.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The axis count comes from yAxisLabels.size, so the canvas and the label column
                // both follow the same list.
                PeriodBarChartCanvas(
                    values = values,
                    hasData = hasData,
                    maxValue = maxValue,
                    yAxisCount = yAxisLabels.size,
                    barColor = barColor
                )
                // The period labels share the canvas's column, so both span the same width.
                PeriodLabels(labels = labels, visibleIndexes = visibleLabelIndexes)
            }
        }
    }
}
