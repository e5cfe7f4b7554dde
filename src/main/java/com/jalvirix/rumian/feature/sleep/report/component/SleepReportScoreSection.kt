/*
 * Builds the report's hero block from values already formatted upstream, plus a few raw minute
 * counts used for drawing. A Canvas inside a 196dp box paints three layers. The first is a full
 * grey track. The second is a gradient score arc, drawn only when a score is available. The third
 * is a thin inner ring split by the deep, light and awake minutes. Under the ring, the sleep and
 * wake times sit at the two edges, `StageTimeline` paints coloured bars by the fraction fields of
 * each segment, and six `HeroMetric` cells fill two rows of three. `stageColor` maps each
 * segment's type code to the colour used both by the timeline and by the matching ring slices.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.feature.sleep.report.SleepReportContract

// Stage type codes written by SleepReportMapper: 0 awake, 1 light, 2 deep, 3 undetected,
// 4 inferred sleep.
private fun stageColor(type: Int): Color = when (type) {
    // The colour names do not follow the stage names: code 1 (light) uses `StageRestless`, code 2
    // (deep) uses `StageStable`, and code 4 uses `StageLight`. The ring segments below use the
    // same colours for deep and light.
    0 -> SleepReportColors.StageAwake
    1 -> SleepReportColors.StageRestless
    2 -> SleepReportColors.StageStable
    // Code 3 and any code outside 0 to 4 fall through to the undetected colour.
    4 -> SleepReportColors.StageLight
    else -> SleepReportColors.StageUndetected
}

/**
 * The report's first item: the score ring with its label and data quality, the sleep and wake
 * times, the stage timeline and the stage and onset metrics. Without a score the ring stays empty
 * and the number reads "--".
 */
@Composable
fun SleepReportScoreSection(
    score: Int,
    scoreAvailable: Boolean,
    sleepScoreLabel: String,
    dataQualityText: String,
    totalSleepHours: String,
    totalSleepUnit: String,
    totalSleepHint: String,
    sleepTimeText: String,
    wakeTimeText: String,
    deepSleepHours: String,
    deepSleepUnit: String,
    deepSleepHint: String,
    lightSleepHours: String,
    lightSleepUnit: String,
    lightSleepHint: String,
    awakeDreamHours: String,
    awakeDreamUnit: String,
    awakeDreamHint: String,
    fallAsleepMinutes: String,
    fallAsleepHint: String,
    sleepEfficiency: String,
    sleepEfficiencyHint: String,
    deepSleepMinutes: Int,
    lightSleepMinutes: Int,
    awakeMinutes: Int,
    totalSleepMinutes: Int,
    cycleSegments: List<SleepReportContract.SleepStageSegmentUi>
) {
    // The outer ring splits 360 degrees by the deep, light and awake minutes; with no minutes it
    // stays a bare track.
    val ringSegments = remember(deepSleepMinutes, lightSleepMinutes, awakeMinutes) {
        // Stages with zero or negative minutes are dropped before summing. This means a zero stage
        // draws no sliver, and when all three are zero the list is empty and the division below
        // never runs.
        val parts = listOf(
            deepSleepMinutes to SleepReportColors.StageStable,
            lightSleepMinutes to SleepReportColors.StageRestless,
            awakeMinutes to SleepReportColors.StageAwake,
        ).filter { it.first > 0 }
        // The sum is a Float, so each share is a fraction and not an integer division.
        val sum = parts.sumOf { it.first }.toFloat()
        // In Compose, -90 degrees is the 12 o'clock position, and angles grow clockwise. For
        // example, deep 120, light 200 and awake 40 give a sum of 360. The sweeps are then 120,
        // 200 and 40 degrees, starting at -90, 30 and 230.
        var start = -90f
        // `also` moves `start` forward by each sweep after the segment is built, so every slice
        // begins where the previous one ended and the slices close the full circle.
        parts.map { (minutes, color) ->
            val sweep = minutes / sum * 360f
            RenderedRingSegment(startAngle = start, sweepAngle = sweep, color = color).also { start += sweep }
        }
    }
    // This list is rebuilt on every recomposition. Its order fixes the grid: the first three stage
    // metrics form the top row, and onset time, share asleep and total form the bottom row,
    // through `chunked(3)` below. Onset time and share asleep use fixed units, while the others
    // take their unit from the caller.
    val metrics = listOf(
        HeroMetricItem("深睡", SleepReportColors.StageStable, deepSleepHours, deepSleepUnit, deepSleepHint),
        HeroMetricItem("浅睡", SleepReportColors.StageRestless, lightSleepHours, lightSleepUnit, lightSleepHint),
        HeroMetricItem("清醒", SleepReportColors.StageAwake, awakeDreamHours, awakeDreamUnit, awakeDreamHint),
        HeroMetricItem("入睡用时", SleepReportColors.Primary, fallAsleepMinutes, "分钟", fallAsleepHint),
        HeroMetricItem("睡着占比", SleepReportColors.Info, sleepEfficiency, "%", sleepEfficiencyHint),
        HeroMetricItem("总时长", SleepReportColors.PrimaryLight, totalSleepHours, totalSleepUnit, totalSleepHint),
    )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = SleepReportDimens.PageHorizontal, vertical = SleepReportDimens.PageVertical),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(48.dp))
        Box(modifier = Modifier.size(196.dp), contentAlignment = Alignment.Center) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                // A stroke is centred on its path. Insetting the arc by half the stroke, and
                // shrinking it by a whole stroke, keeps the 12dp ring inside the box. For example,
                // a 588px box with a 36px stroke gives a 552px arc at offset 18.
                val stroke = 12.dp.toPx()
                val inset = stroke / 2f
                val arcSize = Size(size.width - stroke, size.height - stroke)
                drawArc(
                    color = SleepReportColors.HeroTrack,
                    startAngle = 0f,
                    sweepAngle = 360f,
                    useCenter = false,
                    topLeft = Offset(inset, inset),
                    size = arcSize,
                    style = Stroke(stroke),
                )
                if (scoreAvailable) {
                    // The score is clamped to 0 to 100 and scaled by 3.6, so 75 sweeps 270 degrees
                    // from the top. A score over 100 draws a full circle, and a negative score
                    // draws nothing. The round cap rounds both ends of the arc.
                    drawArc(
                        brush = Brush.sweepGradient(
                            listOf(
                                SleepReportColors.ScoreGradientStart,
                                SleepReportColors.ScoreGradientMid,
                                SleepReportColors.ScoreGradientEnd,
                            )
                        ),
                        startAngle = -90f,
                        sweepAngle = score.coerceIn(0, 100) * 3.6f,
                        useCenter = false,
                        topLeft = Offset(inset, inset),
                        size = arcSize,
                        style = Stroke(stroke, cap = StrokeCap.Round),
                    )
                }
                // The stage share sits on a thin inner ring.
                val inner = 22.dp.toPx()
                ringSegments.forEach { segment ->
                    drawArc(
                        color = segment.color,
                        startAngle = segment.startAngle,
                        sweepAngle = segment.sweepAngle,
                        useCenter = false,
                        topLeft = Offset(inner, inner),
                        size = Size(size.width - inner * 2f, size.height - inner * 2f),
                        style = Stroke(3.dp.toPx()),
                    )
                }
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // When no score is available the number is replaced by "--", even though a score
                // value is still passed in.
                Text(
                    text = if (scoreAvailable) score.toString() else "--",
                    color = SleepReportColors.TextStrong,
                    fontSize = SleepReportTypeScale.Score,
                    fontWeight = FontWeight.Medium,
                )
                Text(
                    text = sleepScoreLabel,
                    color = SleepReportColors.TextWeak,
                    fontSize = SleepReportTypeScale.BodySmall,
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        Text(
            text = dataQualityText,
            color = SleepReportColors.TextHint,
            fontSize = SleepReportTypeScale.Label,
        )
        Spacer(Modifier.height(20.dp))
        // `SpaceBetween` with two children pins the sleep time to the left edge and the wake time
        // to the right edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            HeroTimeText(label = "入睡", time = sleepTimeText)
            HeroTimeText(label = "醒来", time = wakeTimeText)
        }
        Spacer(Modifier.height(10.dp))
        StageTimeline(cycleSegments)
        Spacer(Modifier.height(16.dp))
        // The six metrics split into two rows of three. Each cell has weight 1f, so the cells are
        // equal thirds of the width.
        metrics.chunked(3).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                row.forEach { item -> HeroMetric(item, Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * A label above a larger time value, used for the sleep and wake times.
 */
@Composable
private fun HeroTimeText(label: String, time: String) {
    Column {
        Text(text = label, color = SleepReportColors.TextWeak, fontSize = SleepReportTypeScale.Label)
        Text(text = time, color = SleepReportColors.TextStrong, fontSize = SleepReportTypeScale.Emphasis)
    }
}

@Composable
private fun StageTimeline(segments: List<SleepReportContract.SleepStageSegmentUi>) {
    // The clip rounds the bar's ends, and the panel background shows wherever no segment covers
    // the width.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(28.dp)
            .clip(RoundedCornerShape(SleepReportDimens.CompactRadius))
            .background(SleepReportColors.Panel),
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // `startFactor` and `widthFactor` are fractions of the bar width. For example, 0.25
            // and 0.1 on a 400px bar give a rect at x 100 that is 40px wide. Segments are drawn in
            // list order, so a later one covers any overlap.
            segments.forEach { segment ->
                drawRect(
                    color = stageColor(segment.type),
                    topLeft = Offset(segment.startFactor * size.width, 0f),
                    size = Size(segment.widthFactor * size.width, size.height),
                )
            }
        }
    }
}

@Composable
private fun HeroMetric(item: HeroMetricItem, modifier: Modifier = Modifier) {
    // The metric cell is laid out top to bottom: a colour dot and title, then the value with its
    // unit on a shared bottom edge, then an optional hint.
    Column(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(6.dp)
                    .clip(RoundedCornerShape(SleepReportDimens.PillRadius))
                    .background(item.accent)
            )
            Spacer(Modifier.width(6.dp))
            Text(text = item.title, color = SleepReportColors.TextWeak, fontSize = SleepReportTypeScale.Label)
        }
        Row(verticalAlignment = Alignment.Bottom) {
            // A null value shows as "--".
            Text(
                text = item.value ?: "--",
                color = SleepReportColors.TextStrong,
                fontSize = SleepReportTypeScale.MetricCompact,
            )
            // The unit is added only when it is non-null and non-blank, so an empty unit leaves
            // the value on its own.
            item.unit?.takeIf { it.isNotBlank() }?.let {
                Text(text = it, color = SleepReportColors.TextWeak, fontSize = SleepReportTypeScale.Caption)
            }
        }
        // The hint line follows the same rule as the unit: blank or null adds no line.
        item.hint?.takeIf { it.isNotBlank() }?.let {
            Text(text = it, color = SleepReportColors.TextHint, fontSize = SleepReportTypeScale.Caption)
        }
    }
}
