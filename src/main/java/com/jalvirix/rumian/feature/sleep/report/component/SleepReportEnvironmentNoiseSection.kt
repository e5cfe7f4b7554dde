/*
 * Draws a noise card with a header row, a 0–100 dB chart on a Canvas, a row of time labels under
 * the chart, and three bottom statistics. The caller's points are clamped and mapped into the plot
 * area by xFactor and dbValue. The grid lines and the curve both use the local valueToY mapping,
 * so they stay aligned. The fill under the curve is tinted by the loudest point, and each line
 * segment is coloured by the louder of its two ends, both through the 40/60 thresholds at the
 * bottom. The time-label row repeats the canvas's left and right margins so the labels span the
 * same width as the plot.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.feature.sleep.report.SleepReportContract
import kotlin.math.max

/**
 * These thresholds are shared by noiseLineColor and noiseFillTopColor. A value equal to a
 * threshold falls into the higher band, so 60 counts as danger and 59 as warning.
 */
private const val NOISE_DANGER_DB = 60
private const val NOISE_WARNING_DB = 40

/**
 * These are aliases onto the shared report palette. Several roles point at the same palette entry,
 * so editing SleepReportColors changes them together.
 */
private val NoiseCardBg = SleepReportColors.Card
private val NoiseChartPanelBg = SleepReportColors.Panel
private val NoiseTitleColor = SleepReportColors.TextStrong
private val NoiseSubtleColor = SleepReportColors.TextHint
private val NoiseGridColor = SleepReportColors.Grid
private val NoiseAxisColor = SleepReportColors.Axis
private val NoiseLineNormalColor = SleepReportColors.NoiseNormal
private val NoiseLineWarningColor = SleepReportColors.NoiseWarning
private val NoiseLineDangerColor = SleepReportColors.NoiseDanger
private val NoiseFillNormalTopColor = SleepReportColors.NoiseNormalFill
private val NoiseFillWarningTopColor = SleepReportColors.NoiseWarningFill
private val NoiseFillDangerTopColor = SleepReportColors.NoiseDangerFill
private val NoiseFillBottomColor = SleepReportColors.TransparentNoiseFill
private val NoiseTextColor = SleepReportColors.TextStrong
private val NoiseComfortColor = SleepReportColors.Success
private val BottomStatLabelColor = SleepReportColors.TextHint
private val BottomStatValueColor = SleepReportColors.TextStrong
private val BottomDividerColor = SleepReportColors.Divider

/**
 * Nothing here holds state; every value comes from the parameters. Out-of-range xFactor or dbValue
 * is pinned to the plot edge, so a bad value never draws outside the chart.
 */
@Composable
fun SleepReportEnvironmentNoiseSection(
    title: String,
    actionText: String,
    points: List<SleepReportContract.NoisePointUi>,
    timeLabels: List<String>,
    comfortText: String,
    averageDbText: String,
    maxDbText: String
) {
    // The order here does not matter, because each label is placed by valueToY. The list is
    // remembered without keys because it never changes.
    val yAxisValues = remember { listOf(100, 80, 60, 40, 20, 0) }
    // This is recomputed only when timeLabels changes. Entries are trimmed and blank ones dropped.
    // With two or more labels left, the first six are kept; otherwise six placeholders fill the
    // row. For example, ["22:00", " ", "02:00"] becomes two labels pushed to the two ends by
    // SpaceBetween, while a single label is replaced by placeholders.
    val xLabels = remember(timeLabels) {
        timeLabels.map { it.trim() }
            .filter { it.isNotBlank() }
            .let { labels ->
                if (labels.size >= 2) {
                    labels.take(6)
                } else {
                    listOf("--:--", "--:--", "--:--", "--:--", "--:--", "--:--")
                }
            }
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SleepReportDimens.CardRadius),
        color = NoiseCardBg,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp
    ) {
        Column(
            modifier = Modifier.padding(
                horizontal = SleepReportDimens.CardInnerHorizontal,
                vertical = SleepReportDimens.CardInnerVertical
            )
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the title all leftover width, which pushes the action text to
                // the right edge.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = NoiseTitleColor,
                    fontSize = SleepReportDimens.SectionTitle,
                    fontWeight = FontWeight.Medium
                )
                Text(
                    text = actionText,
                    color = NoiseSubtleColor,
                    fontSize = SleepReportTypeScale.BodySmall,
                    lineHeight = SleepReportTypeScale.Title
                )
            }

            // The first padding separates the panel from the header, and the second insets the
            // chart inside the rounded background.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .background(NoiseChartPanelBg, RoundedCornerShape(SleepReportDimens.InnerRadius))
                    .padding(horizontal = 12.dp, vertical = 14.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column {
                    Canvas(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(280.dp)
                    ) {
                        // The 44dp left margin leaves room for the right-aligned y labels, and the
                        // 28dp bottom margin sits below the axis. The label row under the canvas
                        // repeats the 44dp start and 8dp end, so the two must change together.
                        val leftPadding = 44.dp.toPx()
                        val topPadding = 8.dp.toPx()
                        val bottomPadding = 28.dp.toPx()
                        val rightPadding = 8.dp.toPx()
                        // The canvas height is fixed at 280dp, so the plot is 280 − 8 − 28 = 244dp
                        // tall.
                        val plotHeight = size.height - topPadding - bottomPadding
                        val plotWidth = size.width - leftPadding - rightPadding
                        val axisY = size.height - bottomPadding

                        // This is a linear map with 0 dB on axisY and 100 dB at topPadding. With a
                        // 244dp plot, 40 dB sits 97.6dp above the axis. Values outside 0..100 land
                        // on the axis or the top edge.
                        fun valueToY(dbValue: Int): Float {
                            val safeValue = dbValue.coerceIn(0, 100)
                            return axisY - (safeValue / 100f) * plotHeight
                        }

                        // An Android Paint is needed because the labels go through the native
                        // canvas; it is rebuilt on every draw pass. Right alignment makes the x
                        // coordinate the label's right edge, so each label ends 10dp left of the
                        // plot.
                        val yLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                            color = NoiseSubtleColor.toArgb()
                            textSize = SleepReportTypeScale.Micro.toPx()
                            textAlign = Paint.Align.RIGHT
                        }
                        val yLabelFontMetrics = yLabelPaint.fontMetrics

                        yAxisValues.forEach { value ->
                            val y = valueToY(value)
                            drawLine(
                                color = NoiseGridColor,
                                start = Offset(leftPadding, y),
                                end = Offset(size.width - rightPadding, y),
                                strokeWidth = 1f
                            )
                            // Ascent is negative and descent positive, so subtracting their mean
                            // centres the text on the grid line. For example, ascent −28 and
                            // descent 8 give a mean of −10, placing the baseline 10px below the
                            // line.
                            val labelY = y - ((yLabelFontMetrics.ascent + yLabelFontMetrics.descent) / 2f)
                            drawContext.canvas.nativeCanvas.drawText(
                                value.toString(),
                                leftPadding - 10.dp.toPx(),
                                labelY,
                                yLabelPaint
                            )
                        }

                        // Lines at i/5 of the plot width put i = 0 and i = 5 on the left and right
                        // plot edges, making five equal columns.
                        for (i in 0 until 6) {
                            val x = leftPadding + (plotWidth * i / 5f)
                            drawLine(
                                color = NoiseGridColor,
                                start = Offset(x, topPadding),
                                end = Offset(x, axisY),
                                strokeWidth = 1f
                            )
                        }

                        // The axis is drawn after the grid so its 2px stroke covers the 0 dB grid
                        // line.
                        drawLine(
                            color = NoiseAxisColor,
                            start = Offset(leftPadding, axisY),
                            end = Offset(size.width - rightPadding, axisY),
                            strokeWidth = 2f,
                            cap = StrokeCap.Round
                        )

                        // With no points, only the grid, the labels and the axis are drawn.
                        if (points.isNotEmpty()) {
                            // Points keep the caller's list order, because xFactor is not sorted.
                            // The path and segments therefore join them in that order.
                            val chartPoints = points.map { point ->
                                val db = point.dbValue.coerceIn(0, 100)
                                val x = leftPadding + point.xFactor.coerceIn(0f, 1f) * plotWidth
                                val y = valueToY(db)
                                NoiseChartPoint(x = x, y = y, dbValue = db)
                            }
                            // The path starts on the axis under the first point, runs through
                            // every point, drops to the axis under the last point, and close()
                            // returns along the axis. A single point gives a zero-width shape.
                            val path = Path()
                            chartPoints.forEachIndexed { index, point ->
                                if (index == 0) {
                                    path.moveTo(point.x, axisY)
                                    path.lineTo(point.x, point.y)
                                } else {
                                    path.lineTo(point.x, point.y)
                                }
                                if (index == chartPoints.lastIndex) {
                                    path.lineTo(point.x, axisY)
                                    path.close()
                                }
                            }

                            // The gradient spans the whole plot height, whatever the curve's peak.
                            // It runs from the band colour at 34% alpha at topPadding to the
                            // bottom colour at the axis. maxOf cannot throw here because the list
                            // is non-empty.
                            drawPath(
                                path = path,
                                brush = Brush.verticalGradient(
                                    colors = listOf(
                                        noiseFillTopColor(chartPoints.maxOf { it.dbValue }).copy(alpha = 0.34f),
                                        NoiseFillBottomColor
                                    ),
                                    startY = topPadding,
                                    endY = axisY
                                )
                            )

                            // Segments are drawn one by one so each can take its own colour,
                            // chosen by its louder end; for example, a 35→62 segment uses the
                            // danger colour. A single point gets only the fill and no line.
                            if (chartPoints.size > 1) {
                                chartPoints.zipWithNext().forEach { (start, end) ->
                                    val segmentDb = max(start.dbValue, end.dbValue)
                                    drawLine(
                                        color = noiseLineColor(segmentDb),
                                        start = Offset(start.x, start.y),
                                        end = Offset(end.x, end.y),
                                        strokeWidth = 4f,
                                        cap = StrokeCap.Round
                                    )
                                }
                            }
                        }
                    }

                    // SpaceBetween spreads the labels evenly across the plot width. The number of
                    // labels, not the vertical grid, decides where each label sits.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 44.dp, end = 8.dp, top = 4.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        xLabels.forEach { label ->
                            Text(
                                text = label,
                                color = NoiseSubtleColor,
                                fontSize = SleepReportTypeScale.Micro,
                                lineHeight = SleepReportTypeScale.Label
                            )
                        }
                    }
                }
            }

            // This row holds three columns of equal weight separated by 1dp dividers. The first
            // two captions are fixed strings, and the values come from the parameters.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 18.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "舒适程度",
                        color = BottomStatLabelColor,
                        fontSize = SleepReportTypeScale.Caption,
                        lineHeight = SleepReportTypeScale.BodySmall
                    )
                    Text(
                        text = comfortText,
                        color = NoiseComfortColor,
                        fontSize = SleepReportTypeScale.Body,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = SleepReportTypeScale.Title,
                        modifier = Modifier.padding(top = 5.dp)
                    )
                }
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(42.dp)
                        .background(BottomDividerColor)
                )
                // The second and third columns are end-aligned, so their text sits against the
                // divider or the card edge on the right.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 16.dp),
                    horizontalAlignment = Alignment.End
                ) {
                    Text(
                        text = "平均声级",
                        color = BottomStatLabelColor,
                        fontSize = SleepReportTypeScale.Caption,
                        lineHeight = SleepReportTypeScale.BodySmall
                    )
                    Text(
                        text = averageDbText,
                        color = BottomStatValueColor,
                        fontSize = SleepReportTypeScale.Body,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = SleepReportTypeScale.Title,
                        modifier = Modifier.padding(top = 5.dp)
                    )
                }
                Box(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .width(1.dp)
                        .height(42.dp)
                        .background(BottomDividerColor)
                )
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 16.dp),
                    horizontalAlignment = Alignment.End
                ) {
                    Text(
                        text = "最大声级",
                        color = BottomStatLabelColor,
                        fontSize = SleepReportTypeScale.Caption,
                        lineHeight = SleepReportTypeScale.BodySmall
                    )
                    Text(
                        text = maxDbText,
                        color = NoiseTextColor,
                        fontSize = SleepReportTypeScale.Body,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = SleepReportTypeScale.Title,
                        modifier = Modifier.padding(top = 5.dp)
                    )
                }
            }
        }
    }
}

/**
 * The checks run highest first so the danger test wins: 70 gives danger, 45 warning and 39 normal.
 * Reversing the order would send 70 to warning.
 */
private fun noiseLineColor(dbValue: Int): Color = when {
    dbValue >= NOISE_DANGER_DB -> NoiseLineDangerColor
    dbValue >= NOISE_WARNING_DB -> NoiseLineWarningColor
    else -> NoiseLineNormalColor
}

/**
 * This uses the same bands as noiseLineColor, applied once to the loudest clamped point of the
 * whole chart.
 */
private fun noiseFillTopColor(maxDbValue: Int): Color = when {
    maxDbValue >= NOISE_DANGER_DB -> NoiseFillDangerTopColor
    maxDbValue >= NOISE_WARNING_DB -> NoiseFillWarningTopColor
    else -> NoiseFillNormalTopColor
}
