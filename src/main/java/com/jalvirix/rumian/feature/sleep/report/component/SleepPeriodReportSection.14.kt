package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Card frame for a period chart: title and unit caption on one row, then the chart content 12.dp
 * below.
 */
@Composable
private fun PeriodChartCard(
    title: String,
    unit: String,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(SleepReportDimens.innerRadius))
            .background(CardBrush)
            .padding(horizontal = 16.dp, vertical = 15.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = title,
                color = TextStrong,
                fontSize = SleepReportTypeScale.bodyLarge,
                fontWeight = FontWeight.Normal,
                lineHeight = SleepReportTypeScale.icon
            )
            // The weighted spacer pushes the unit caption to the card's right edge, whatever the
            // title length.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = "单位：$unit",
                color = TextWeak,
                fontSize = SleepReportTypeScale.caption,
                lineHeight = SleepReportTypeScale.bodyLarge
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        content()
    }
}

@Composable
private fun PeriodScoreBarChart(
    scores: List<Int>,
    labels: List<String>,
    flags: List<Boolean>,
    emphasized: Set<Int>
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top
    ) {
        // Axis ticks run from 100 down to 0 in steps of 20, matching the maxValue of 100 passed to
        // the canvas below; change both together.
        PeriodYAxisLabels(
            values = listOf(100, 80, 60, 40, 20, 0),
            modifier = Modifier
                .width(28.dp)
                .height(136.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Takes the width left after the 28.dp axis and 8.dp gap, so the canvas and the labels
        // beneath it share one width.
        Column(modifier = Modifier.weight(1f)) {
            PeriodBarChartCanvas(
                values = scores,
                flags = flags,
                maxValue = 100,
                valueGap = 6
            )
            PeriodLabels(labels = labels, emphasized = emphasized)
        }
    }
}

private val TextStrong = SleepReportColors.textStrong
private val TextWeak = SleepReportColors.textWeak
