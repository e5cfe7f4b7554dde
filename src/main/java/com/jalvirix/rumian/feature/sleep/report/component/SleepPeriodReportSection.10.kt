package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.layout.Arrangement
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

private val AccentStrong = SleepReportColors.PrimaryStrong
private val LightBar = SleepReportColors.StageLight
private val AwakeBar = SleepReportColors.StageAwake

// Stage chart: hour axis on the left, stage canvas with day labels beside it, legend below.
@Composable
private fun PeriodStageChart(
    points: List<SleepPeriodReportContract.DayPointUi>,
    labels: List<String>,
    visibleLabelIndexes: Set<Int>,
) {
    PeriodRegularityChartCard(title = "睡眠周期变化") {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
        ) {
            // Labels are listed top to bottom, so 9H sits at the top of the 136.dp axis and 0H at
            // the bottom.
            PeriodYAxisTextLabels(
                labels = listOf("9H", "6H", "3H", "0H"),
                modifier = Modifier.width(28.dp).height(136.dp),
            )
            Spacer(modifier = Modifier.width(8.dp))
            // weight(1f) gives the stage canvas and day labels all the row width left after the
            // 28.dp axis and the 8.dp gap.
            Column(modifier = Modifier.weight(1f)) {
                SleepStageCanvas(points = points)
                PeriodLabels(labels = labels, visibleIndexes = visibleLabelIndexes)
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        // The legend uses the same SleepReportColors aliases declared at the top of the file.
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            LegendDot(label = "稳定睡眠倾向", color = AccentStrong)
            LegendDot(label = "波动睡眠", color = LightBar)
            LegendDot(label = "清醒", color = AwakeBar)
        }
    }
}
