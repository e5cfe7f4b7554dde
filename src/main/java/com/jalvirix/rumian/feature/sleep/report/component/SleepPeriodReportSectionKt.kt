package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp

// Colour constants and the private composables that draw the period noise chart and a
// small coloured legend entry with its label.
private val TextWeak = SleepReportColors.textWeak
private val NoiseAverageBar = SleepReportColors.primaryMuted
private val NoiseMaxBar = SleepReportColors.primary
private val ChartGrid = SleepReportColors.grid
private val ChartPlaceholder = SleepReportColors.placeholder

@Composable
private fun PeriodNoiseChartCanvas(
    averages: List<Int>,
    maxima: List<Int>,
    hasData: List<Boolean>,
) {
    Canvas(modifier = Modifier.fillMaxWidth().height(136.dp)) {
        // Stop before drawing when there are no columns, since the column width below divides by
        // the count.
        if (maxima.isEmpty()) return@Canvas
        val columnWidth = size.width / maxima.size
        // Bars are thinner when there are few columns. For example, 700 px across 7 columns gives
        // 100 px columns and 14 px bars.
        val barWidth = columnWidth * if (maxima.size <= 7) 0.14f else 0.20f
        // Four grid lines at 0, 1/3, 2/3 and the full height.
        repeat(4) { index ->
            val y = size.height * index / 3
            drawLine(
                color = ChartGrid,
                start = Offset(0f, y),
                end = Offset(size.width, y),
                strokeWidth = 1.dp.toPx(),
            )
        }
        // Columns come from maxima; a missing hasData entry draws a placeholder, and a missing
        // average counts as 0.
        maxima.forEachIndexed { index, max ->
            val centreX = columnWidth * index + columnWidth / 2f
            if (hasData.getOrElse(index) { false }) {
                // Values are scaled against 48 and clamped so a minimal stub is always visible.
                val average = averages.getOrElse(index) { 0 }
                // Heights scale so 24 fills half the chart and 48 or more fills all of it. Low or
                // negative values keep a 4% stub.
                val averageHeight = (average.coerceAtLeast(0) / 48f).coerceIn(0.04f, 1f) * size.height
                val maxHeight = (max / 48f).coerceIn(0.04f, 1f) * size.height
                // Offsets of 0.75 bar width each way leave half a bar width of gap between the
                // pair.
                drawLine(
                    color = NoiseAverageBar.copy(alpha = 0.72f),
                    start = Offset(centreX - barWidth * 0.75f, size.height),
                    end = Offset(centreX - barWidth * 0.75f, size.height - averageHeight),
                    strokeWidth = barWidth,
                    cap = StrokeCap.Round,
                )
                drawLine(
                    color = NoiseMaxBar,
                    start = Offset(centreX + barWidth * 0.75f, size.height),
                    end = Offset(centreX + barWidth * 0.75f, size.height - maxHeight),
                    strokeWidth = barWidth,
                    cap = StrokeCap.Round,
                )
            } else {
                // The placeholder matches the 4% stub height of data bars.
                drawLine(
                    color = ChartPlaceholder,
                    start = Offset(centreX, size.height),
                    end = Offset(centreX, size.height - size.height * 0.04f),
                    strokeWidth = barWidth,
                    cap = StrokeCap.Round,
                )
            }
        }
    }
}

@Composable
private fun LegendLine(
    label: String,
    color: Color,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Canvas(modifier = Modifier.size(4.dp, 18.dp)) {
            // The stroke width equals the canvas width, so the line fills the 4 dp box.
            drawLine(
                color = color,
                start = Offset(size.width / 2f, 0f),
                end = Offset(size.width / 2f, size.height),
                strokeWidth = size.width,
                cap = StrokeCap.Round,
            )
        }
        Spacer(Modifier.width(6.dp))
        Text(label, color = TextWeak, fontSize = SleepReportTypeScale.caption, lineHeight = SleepReportTypeScale.bodyLarge)
    }
}
