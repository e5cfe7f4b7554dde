package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract

private val Accent = SleepReportColors.Primary
private val AccentStrong = SleepReportColors.PrimaryStrong
private val LightBar = SleepReportColors.StageLight
private val AwakeBar = SleepReportColors.StageAwake
private val ChartGrid = SleepReportColors.Grid
private val ChartPlaceholder = SleepReportColors.Placeholder

@Composable
private fun SleepStageCanvas(
    days: List<SleepPeriodReportContract.DayPointUi>
) {
    val height = 136f
    Canvas(modifier = Modifier.fillMaxWidth().height(height.dp)) {
        // Returning early keeps slotWidth from dividing by a zero day count.
        if (days.isEmpty()) return@Canvas
        val count = days.size
        val slotWidth = size.width / count
        // Slots are narrower past seven days, so bars take a larger share of each slot.
        val barRatio = if (count <= 7) 0.20f else 0.28f
        val barWidth = barRatio * slotWidth
        val corner = barWidth / 2f
        // Four grid lines, at the top, one third, two thirds and the bottom edge.
        repeat(4) { index ->
            val y = size.height * index / 3
            drawLine(ChartGrid, Offset(0f, y), Offset(size.width, y), strokeWidth = 1.dp.toPx())
        }
        days.forEachIndexed { index, day ->
            val left = index * slotWidth + slotWidth / 2f - corner
            if (!day.hasData) {
                val placeholderHeight = size.height * 0.08f
                drawRoundRect(
                    color = ChartPlaceholder,
                    topLeft = Offset(left, size.height - placeholderHeight),
                    size = Size(barWidth, placeholderHeight),
                    cornerRadius = CornerRadius(corner, corner)
                )
                return@forEachIndexed
            }
            // Bar height uses whichever is larger, the recorded duration or the stage sum. Stages
            // that do not add up to the duration never shrink the bar.
            val sleepMinutes = maxOf(
                day.durationMinutes,
                day.deepMinutes + day.lightMinutes + day.awakeMinutes
            )
            val stageTotal = day.deepMinutes + day.lightMinutes + day.awakeMinutes
            // 540 minutes (9 h) fills the full chart height.
            val fraction = (sleepMinutes.coerceAtLeast(1).toFloat() / 540).coerceIn(0.06f, 1f)
            val stackHeight = fraction * size.height
            // Stages split the full stack by their share of the stage sum, not of sleepMinutes.
            // With deep 90 and light 270, deep fills a quarter. The floor of 1 avoids dividing by
            // zero when all stages are 0, and then nothing is filled.
            val denominator = maxOf(1, stageTotal).toFloat()
            val deepHeight = day.deepMinutes * stackHeight / denominator
            val lightHeight = day.lightMinutes * stackHeight / denominator
            val awakeHeight = day.awakeMinutes * stackHeight / denominator
            val barPath = Path().apply {
                addRoundRect(
                    RoundRect(
                        left = left,
                        top = size.height - stackHeight,
                        right = left + barWidth,
                        bottom = size.height,
                        cornerRadius = CornerRadius(corner, corner)
                    )
                )
            }
            // Stages are stacked bottom-up (deep, light, awake) inside the rounded bar outline.
            clipPath(barPath, ClipOp.Intersect) {
                val deepTop = size.height - deepHeight
                if (deepHeight > 0f) {
                    drawRect(
                        color = AccentStrong,
                        topLeft = Offset(left, deepTop),
                        size = Size(barWidth, deepHeight)
                    )
                }
                val lightTop = deepTop - lightHeight
                if (lightHeight > 0f) {
                    drawRect(
                        color = LightBar,
                        topLeft = Offset(left, lightTop),
                        size = Size(barWidth, lightHeight)
                    )
                }
                val awakeTop = lightTop - awakeHeight
                if (awakeHeight > 0f) {
                    drawRect(
                        color = AwakeBar,
                        topLeft = Offset(left, awakeTop),
                        size = Size(barWidth, awakeHeight)
                    )
                }
            }
        }
    }
}

@Composable
internal fun PeriodOnsetLatencyChart(
    series: PeriodChartSeries,
    selectedDays: Set<Int>
) {
    // Tick labels run top to bottom and must match maxValue (27, in steps of 9).
    PeriodAxisBarCard(
        title = "入睡用时",
        unit = "分钟",
        ticks = listOf("27", "18", "9", "00"),
        maxValue = 27,
        values = series.fallAsleepValues,
        labels = series.labels,
        hasData = series.hasData,
        selectedDays = selectedDays,
        barColor = Accent
    )
}

@Composable
internal fun PeriodPhoneUsageChart(
    series: PeriodChartSeries,
    selectedDays: Set<Int>
) {
    PeriodAxisBarCard(
        title = "翻看手机时间",
        unit = "分钟",
        ticks = listOf("03", "02", "01", "00"),
        maxValue = 3,
        values = series.phoneValues,
        labels = series.labels,
        hasData = series.hasData,
        selectedDays = selectedDays,
        barColor = Accent
    )
}
