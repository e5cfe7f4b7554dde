package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract

private val TextStrong = SleepReportColors.TextStrong
private val TextBody = SleepReportColors.TextBody
private val TextWeak = SleepReportColors.TextWeak

@Composable
private fun PeriodMetricGrid(
    list: List<SleepPeriodReportContract.MetricUi>
) {
    // Pairs metrics into rows of two, recomputed only when the list changes; 5 metrics give rows
    // of 2, 2 and 1, and an empty list draws nothing.
    val rows = remember(list) { list.chunked(2) }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        rows.forEach { rowItems ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Equal weights split the row width evenly between the two cards.
                rowItems.forEach { ui ->
                    PeriodMetricCard(ui = ui, modifier = Modifier.weight(1f))
                }
                // Keeps a lone card in the last row at half width.
                if (rowItems.size == 1) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun PeriodMetricCard(
    ui: SleepPeriodReportContract.MetricUi,
    modifier: Modifier = Modifier
) {
    // Clip must come before background so the fill takes the rounded shape; padding comes last so
    // it sits inside the filled area.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(SleepReportDimens.innerRadius))
            .background(CardBrush)
            .padding(horizontal = 15.dp, vertical = 14.dp)
    ) {
        Text(
            text = ui.title,
            color = TextWeak,
            fontSize = SleepReportTypeScale.label,
            lineHeight = SleepReportTypeScale.lineSmall
        )
        Spacer(Modifier.height(7.dp))
        // Bottom alignment puts the smaller unit text on the same baseline area as the large
        // value.
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                text = ui.value,
                color = TextStrong,
                fontSize = SleepReportTypeScale.large,
                lineHeight = SleepReportTypeScale.metricLarge,
                fontWeight = FontWeight.Normal
            )
            // A blank unit drops both the text and its 4dp gap, so the value stands alone.
            if (ui.unit.isNotBlank()) {
                Spacer(Modifier.width(4.dp))
                Text(
                    text = ui.unit,
                    modifier = Modifier.padding(bottom = 2.dp),
                    color = TextBody,
                    fontSize = SleepReportTypeScale.label,
                    lineHeight = SleepReportTypeScale.lineSmall
                )
            }
        }
    }
}
