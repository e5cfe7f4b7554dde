package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

private val TextWeak = SleepReportColors.textWeak
private val ChartAxis = SleepReportColors.axis

/**
 * Draws one label per column across the full width. Indexes in visibleIndexes that fall outside
 * the list have no effect, and an empty list gives an empty row.
 */
@Composable
private fun PeriodLabels(
    labels: List<String>,
    visibleIndexes: Set<Int>,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Weight 1f splits the row evenly, so with 7 labels each takes a seventh of the width.
        // maxLines = 1 keeps a long label from wrapping.
        labels.forEachIndexed { index, label ->
            // Every label keeps its slot; hidden ones are rendered empty.
            Text(
                text = if (index in visibleIndexes) label else "",
                modifier = Modifier.weight(1f),
                color = ChartAxis,
                fontSize = SleepReportTypeScale.micro,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }
    }
}

@Composable
private fun LegendDot(label: String, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The 6dp circle fills its whole canvas.
        Canvas(modifier = Modifier.size(6.dp)) { drawCircle(color = color) }
        Spacer(modifier = Modifier.width(5.dp))
        Text(
            text = label,
            color = TextWeak,
            fontSize = SleepReportTypeScale.caption,
            lineHeight = SleepReportTypeScale.bodyLarge,
        )
    }
}
