package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons

private val TextBody = SleepReportColors.TextBody
private val TextWeak = SleepReportColors.TextWeak

// Shows the current report period range between arrows that step to the previous and next period.
@Composable
internal fun PeriodRangeRow(
    rangeLabel: String,
    onPreviousClick: () -> Unit,
    onNextClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 1.dp, bottom = 1.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        PeriodArrow(
            icon = AppIcons.back,
            description = "上一周期",
            onClick = onPreviousClick
        )
        // A blank label is replaced by a dashed placeholder shaped like a date range, so the
        // arrows sit about where they will once a real range arrives.
        Text(
            modifier = Modifier.padding(horizontal = 18.dp),
            text = rangeLabel.ifBlank { "----.--.-- - ----.--.--" },
            color = TextBody,
            fontSize = SleepReportTypeScale.bodyLarge,
            fontWeight = FontWeight.Normal,
            lineHeight = SleepReportTypeScale.icon
        )
        PeriodArrow(
            icon = AppIcons.right,
            description = "下一周期",
            onClick = onNextClick
        )
    }
}

/**
 * Arrows are always enabled; any limit on stepping past the first or latest period has to live in
 * the callbacks.
 */
@Composable
private fun PeriodArrow(
    icon: Int,
    description: String,
    onClick: () -> Unit
) {
    val source = remember { MutableInteractionSource() }
    // The 34dp box gives a tap target about twice the 16dp icon. Indication is null, so a tap
    // shows no ripple.
    Box(
        modifier = Modifier
            .size(34.dp)
            .clip(RoundedCornerShape(SleepReportDimens.pillRadius))
            .clickable(
                interactionSource = source,
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // The description carries the arrow's meaning for screen readers.
        AppIcon(
            icon = icon,
            contentDescription = description,
            size = 16.dp,
            tint = TextWeak.copy(alpha = 0.78f)
        )
    }
}
