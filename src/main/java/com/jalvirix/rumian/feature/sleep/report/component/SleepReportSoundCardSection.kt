/*
 * Draws a full-width rounded card for a sleep report sound section that shows a title, a fixed
 * no-data illustration and an empty-state message, plus an optional sub-text and action line. The
 * five arguments are bundled into one SoundCardUi through remember, keyed on all of them, so the
 * bundle is rebuilt only when an argument changes. Compact mode leaves a larger gap under the
 * header and drops the sub-text and action lines. Colors come from SleepReportColors through
 * private aliases, and sizes come from SleepReportDimens and SleepReportTypeScale.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.R
import kotlin.text.isNotBlank

/**
 * Each text role in the card takes its color from one of these aliases onto the shared report
 * palette.
 */
private val SoundCardBg = SleepReportColors.Card
private val SoundTitleColor = SleepReportColors.TextStrong
private val SoundTextColor = SleepReportColors.TextWeak
private val SoundSubTextColor = SleepReportColors.TextHint
private val SoundActionColor = SleepReportColors.Primary

@Composable
fun SleepReportSoundCardSection(
    title: String,
    emptyText: String,
    actionText: String,
    subText: String = "",
    compact: Boolean = false
) {
    // 按参数缓存卡片文本
    val cardUi = remember(title, emptyText, actionText, subText, compact) {
        // The same five values are used as remember keys, so a change in any one of them builds a
        // new instance on the next recomposition.
        SoundCardUi(
            title = title,
            emptyText = emptyText,
            subText = subText,
            actionText = actionText,
            compact = compact
        )
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SleepReportDimens.CardRadius),
        color = SoundCardBg
    ) {
        // Every child is centered horizontally and stacked from the top inside the card's inner
        // padding.
        Column(
            modifier = Modifier.padding(
                horizontal = SleepReportDimens.CardInnerHorizontal,
                vertical = SleepReportDimens.CardInnerVertical
            ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // The header Row fills the width and uses Start arrangement, so the title stays
            // left-aligned even though the Column centers its children.
            SoundCardHeader(title = cardUi.title)
            // The gap is 22.dp in compact mode and 14.dp otherwise.
            Spacer(modifier = Modifier.height(if (cardUi.compact) 22.dp else 14.dp))

            // The null contentDescription marks the image as decorative for accessibility
            // services, and alpha 0.84 dims it slightly.
            Image(
                painter = painterResource(id = R.drawable.ic_sleep_report_no_data),
                contentDescription = null,
                modifier = Modifier.size(68.dp),
                contentScale = ContentScale.Fit,
                alpha = 0.84f
            )

            Spacer(modifier = Modifier.height(8.dp))
            // The message is shown in both modes, with an 18sp line height under 13sp text.
            Text(
                text = cardUi.emptyText,
                modifier = Modifier.fillMaxWidth(),
                color = SoundTextColor,
                fontSize = SleepReportTypeScale.BodySmall,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = SleepReportTypeScale.Emphasis
            )
            // The sub-text appears only outside compact mode and only when it has a non-whitespace
            // character, so the default "" or a value such as "  " hides it.
            if (!cardUi.compact && cardUi.subText.isNotBlank()) {
                Text(
                    text = cardUi.subText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    color = SoundSubTextColor,
                    fontSize = SleepReportTypeScale.Label,
                    textAlign = TextAlign.Center,
                    lineHeight = SleepReportTypeScale.Emphasis
                )
            }
            // The action line follows the same rule; it is plain Text with no click handling, set
            // apart only by the primary color.
            if (!cardUi.compact && cardUi.actionText.isNotBlank()) {
                Text(
                    text = cardUi.actionText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 6.dp),
                    color = SoundActionColor,
                    fontSize = SleepReportTypeScale.Body,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

@Composable
private fun SoundCardHeader(title: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Line height equals the font size, which keeps the title's row tight.
        Text(
            text = title,
            color = SoundTitleColor,
            fontSize = SleepReportDimens.SectionTitle,
            fontWeight = FontWeight.Normal,
            lineHeight = SleepReportDimens.SectionTitle
        )
    }
}

/**
 * The sound card's texts and layout flag, cached together per set of arguments.
 */
private data class SoundCardUi(
    val title: String,
    val emptyText: String,
    val subText: String,
    val actionText: String,
    val compact: Boolean
)
