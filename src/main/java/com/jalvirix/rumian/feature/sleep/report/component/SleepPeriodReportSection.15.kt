package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

private val Accent = SleepReportColors.primary
private val ChartGrid = SleepReportColors.grid
private val ChartAxis = SleepReportColors.axis
private val ChartPlaceholder = SleepReportColors.placeholder

@Composable
private fun PeriodBarChartCanvas(
    values: List<Int>,
    hasData: List<Boolean>,
    gridMax: Int,
    gridSteps: Int,
    barColor: Color = Accent
) {
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(136.dp)
    ) {
        // Returning early here keeps the slot width from dividing by zero.
        if (values.isEmpty()) return@Canvas

        val barAreaWidth = size.width
        val gap = size.width / values.size
        // Each bar takes 18% of its slot for up to 7 values and 28% for more. For example, 350px
        // across 7 values gives a 50px slot and a 9px bar.
        val barWidth = gap * if (values.size <= 7) 0.18f else 0.28f
        // A gridMax below 1 is raised to 1 so the ratio below never divides by zero.
        val normalizedMax = gridMax.coerceAtLeast(1)
        // At least two grid lines keep (steps - 1) above zero and always draw the top and bottom
        // edges.
        val steps = gridSteps.coerceAtLeast(2)

        repeat(steps) { index ->
            val y = size.height * index / (steps - 1)
            drawLine(
                color = ChartGrid,
                start = Offset(0f, y),
                end = Offset(barAreaWidth, y),
                strokeWidth = 1.dp.toPx()
            )
        }

        values.forEachIndexed { index, value ->
            val centerX = index * gap + gap / 2f
            // If hasData is shorter than values, the extra bars count as unmeasured.
            val measured = hasData.getOrElse(index) { false }
            // Days without data get a short placeholder stub instead of a bar
            val ratio = if (measured) (value.toFloat() / normalizedMax).coerceIn(0.04f, 1f) else 0.04f
            // Measured values above gridMax are capped at full height. Zero still draws a 4% stub.
            val barHeight = size.height * ratio
            drawLine(
                color = if (measured) barColor else ChartPlaceholder,
                start = Offset(centerX, size.height),
                end = Offset(centerX, size.height - barHeight),
                strokeWidth = barWidth,
                cap = StrokeCap.Round
            )
        }
    }
}

@Composable
private fun PeriodYAxisLabels(
    values: List<Int>,
    modifier: Modifier = Modifier
) {
    Column(
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.End,
        modifier = modifier
    ) {
        values.forEach { value ->
            Text(
                text = value.toString(),
                color = ChartAxis,
                fontSize = SleepReportTypeScale.micro,
                lineHeight = SleepReportTypeScale.micro,
                textAlign = TextAlign.End,
                maxLines = 1
            )
        }
    }
}

@Composable
private fun PeriodYAxisTextLabels(
    values: List<String>,
    modifier: Modifier = Modifier
) {
    Column(
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.End,
        modifier = modifier
    ) {
        values.forEach { value ->
            Text(
                text = value,
                color = ChartAxis,
                fontSize = SleepReportTypeScale.micro,
                lineHeight = SleepReportTypeScale.micro,
                textAlign = TextAlign.End,
                maxLines = 1
            )
        }
    }
}
