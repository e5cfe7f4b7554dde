package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons

private val TextStrong = SleepReportColors.TextStrong
private val TextMuted = SleepReportColors.TextWeak
private val Axis = SleepReportColors.Axis

@Composable
private fun PeriodRegularityChartCard(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Clip comes before background so the brush is drawn inside the rounded corners. Padding comes
    // after so the brush also fills the padded border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(SleepReportDimens.InnerRadius))
            .background(CardBrush)
            .padding(horizontal = 16.dp, vertical = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = title,
                color = TextStrong,
                fontSize = SleepReportTypeScale.BodyLarge,
                fontWeight = FontWeight.Normal,
                lineHeight = SleepReportTypeScale.Icon,
            )
            Spacer(Modifier.width(6.dp))
            AppIcon(
                AppIcons.Info,
                contentDescription = "说明",
                size = 16.dp,
                tint = TextMuted.copy(alpha = 0.55f),
            )
        }
        Spacer(Modifier.height(12.dp))
        // Content runs in this ColumnScope below the header and its 12dp gap, so it can use column
        // modifiers such as weight.
        content()
    }
}

@Composable
private fun RegularityYAxisLabels(modifier: Modifier = Modifier) {
    // Labels run top to bottom from 12:00 down through midnight to 20:00 of the previous evening.
    // That gives four 4-hour gaps, so the axis spans 16 hours. They are fixed and never depend on
    // the data, so remember only avoids rebuilding the list.
    val labels = remember { listOf("12:00", "08:00", "04:00", "00:00", "20:00") }

    // SpaceBetween pins the first label to the top and the last to the bottom. The caller's
    // modifier must give a height matching the plot area, or the column wraps its content and the
    // labels won't line up with it.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.End,
    ) {
        labels.forEach { label ->
            Text(
                text = label,
                color = Axis,
                fontSize = SleepReportTypeScale.Micro,
                textAlign = TextAlign.End,
                maxLines = 1,
                lineHeight = SleepReportTypeScale.Micro,
            )
        }
    }
}
