package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract

private val TextStrong = SleepReportColors.TextStrong
private val TextBody = SleepReportColors.TextBody
private val TextWeak = SleepReportColors.TextWeak

// Trend title with the record count, the insight text, then the regularity and coverage labels.
@Composable
private fun PeriodInsightCard(
    state: SleepPeriodReportContract.UiState
) {
    // The clip comes before the background so the brush fill follows the rounded corners. The
    // padding comes after it so the inset stays inside the filled card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(SleepReportDimens.innerRadius))
            .background(CardBrush)
            .padding(horizontal = 16.dp, vertical = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = "趋势洞察",
                color = TextStrong,
                fontSize = SleepReportTypeScale.title,
                fontWeight = FontWeight.Normal,
                lineHeight = SleepReportTypeScale.lineTitle
            )
            // The weighted spacer takes all leftover width and pushes the record count to the
            // row's right edge.
            Spacer(modifier = Modifier.weight(1f))
            // Both counts are shown as given with no division, so zero expected days renders as
            // "0/0".
            Text(
                text = "记录 ${state.recordDays}/${state.expectedDays} 天",
                color = TextWeak,
                fontSize = SleepReportTypeScale.label,
                lineHeight = SleepReportTypeScale.lineSmall
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = state.insightText,
            color = TextBody,
            fontSize = SleepReportTypeScale.bodySmall,
            lineHeight = SleepReportTypeScale.icon
        )
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = "规律性",
                color = TextWeak,
                fontSize = SleepReportTypeScale.label,
                lineHeight = SleepReportTypeScale.lineSmall
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = state.regularityLevel,
                color = TextStrong,
                fontSize = SleepReportTypeScale.body,
                fontWeight = FontWeight.Normal,
                lineHeight = SleepReportTypeScale.lineBody
            )
            // This spacer likewise right-aligns the coverage label against the regularity text.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = when {
                    // Branches are checked in order, so the higher threshold must come first: 70
                    // or more, then 40 to 69, then below 40. For example, 55 falls to the middle
                    // label.
                    state.coverageRate >= 70 -> "记录较充足"
                    state.coverageRate >= 40 -> "还可继续积累"
                    else -> "记录偏少"
                },
                color = TextWeak,
                fontSize = SleepReportTypeScale.label,
                lineHeight = SleepReportTypeScale.lineSmall
            )
        }
    }
}
