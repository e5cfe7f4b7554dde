/*
 * Renders the sleep report's health section as one rounded card: a title, an optional subtitle, a
 * description, an optional advice panel, up to three level-tagged metric rows and an optional
 * disclaimer. SleepReportHealthSection owns the layout and passes the advice to AdviceCard and
 * each item to HealthItemRow. HealthItemRow turns the item's level into a pill color pair through
 * toStyle. Every color comes from the private aliases at the end of the file, which map to
 * SleepReportColors.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.feature.sleep.report.SleepReportContract

import kotlin.collections.take

/**
 * 睡眠指标区。
 */
@Composable
fun SleepReportHealthSection(
    healthTitle: String,
    healthSubTitle: String,
    healthDescription: String,
    healthAdvice: SleepReportContract.SleepHealthAdviceUi,
    healthItems: List<SleepReportContract.SleepHealthItemUi>,
    healthDisclaimer: String
) {
    // The card fills the available width, and its fixed paddings come from SleepReportDimens, so
    // every block below is inset by the same amount.
    Surface(
        shape = RoundedCornerShape(SleepReportDimens.CardRadius),
        color = CardBg,
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier.padding(
                horizontal = SleepReportDimens.CardInnerHorizontal,
                vertical = SleepReportDimens.CardInnerVertical
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = healthTitle,
                color = TitleColor,
                fontSize = SleepReportDimens.SectionTitle,
                fontWeight = FontWeight.Medium
            )
            // A blank subtitle adds no Text and no 4dp gap, so the description moves up under the
            // title.
            if (healthSubTitle.isNotBlank()) {
                Text(
                    text = healthSubTitle,
                    color = BodyColor,
                    fontSize = SleepReportTypeScale.Label,
                    lineHeight = SleepReportTypeScale.LineSmall,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }

            // The trimmed description wins, and the trimmed advice message is used only when the
            // description is blank. For example, a description of "  " and a message of " Sleep
            // earlier " show "Sleep earlier" here, and that message is also shown again in
            // AdviceCard below.
            val description = healthDescription.trim().ifBlank { healthAdvice.message.trim() }
            if (description.isNotBlank()) {
                Text(
                    text = description,
                    color = BodyColor,
                    fontSize = SleepReportTypeScale.Body,
                    lineHeight = SleepReportTypeScale.MetricCompact,
                    modifier = Modifier.padding(top = 14.dp)
                )
            }

            // The advice panel is shown only when the untrimmed message has a non-whitespace
            // character, and its title and action text cannot show it on their own.
            if (healthAdvice.message.isNotBlank()) {
                AdviceCard(healthAdvice)
            }

            if (healthItems.isNotEmpty()) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.padding(top = 14.dp)
                ) {
                    // take(3) caps the rows at three without failing on shorter lists, so five
                    // items give rows for the first three and two items give two rows.
                    healthItems.take(3).forEach { item ->
                        HealthItemRow(item)
                    }
                }
            }

            // The disclaimer is the last block, with a smaller 12dp gap than the 14dp blocks above
            // it.
            if (healthDisclaimer.isNotBlank()) {
                Text(
                    text = healthDisclaimer,
                    color = BodyColor,
                    fontSize = SleepReportTypeScale.Label,
                    lineHeight = SleepReportTypeScale.LineSmall,
                    modifier = Modifier.padding(top = 12.dp)
                )
            }
        }
    }
}

/**
 * Shows the advice title if there is one, then the message, then the action text if there is one,
 * all on a tinted panel. The action text is only styled in the primary color, and no click
 * handling is attached to it.
 */
@Composable
private fun AdviceCard(
    advice: SleepReportContract.SleepHealthAdviceUi
) {
    // Modifier order matters: the first padding comes before background, so the 14dp top gap stays
    // outside the tint, and the last padding insets the text inside it.
    Column(
        modifier = Modifier
            .padding(top = 14.dp)
            .fillMaxWidth()
            .background(AdviceBg, RoundedCornerShape(SleepReportDimens.InnerRadius))
            .padding(horizontal = 14.dp, vertical = 13.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (advice.title.isNotBlank()) {
            Text(
                text = advice.title,
                color = BodyColor,
                fontSize = SleepReportTypeScale.BodySmall,
                fontWeight = FontWeight.Normal,
                lineHeight = SleepReportTypeScale.Emphasis
            )
        }
        // The 6dp top gap is applied only under a title, so without one the message sits at the
        // panel's top inset.
        Text(
            text = advice.message,
            color = BodyColor,
            fontSize = SleepReportTypeScale.BodySmall,
            fontWeight = FontWeight.Normal,
            lineHeight = SleepReportTypeScale.Icon,
            modifier = Modifier.padding(top = if (advice.title.isNotBlank()) 6.dp else 0.dp)
        )
        if (advice.actionText.isNotBlank()) {
            Text(
                text = advice.actionText,
                color = AdviceColor,
                fontSize = SleepReportTypeScale.Label,
                fontWeight = FontWeight.Normal,
                lineHeight = SleepReportTypeScale.Title,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
    }
}

/**
 * Shows one metric as a panel row, with the title and optional description on the left and a
 * colored level pill on the right.
 */
@Composable
private fun HealthItemRow(
    item: SleepReportContract.SleepHealthItemUi
) {
    // The level chooses both the pill's background and its text color. The levelText is shown as
    // given and is never derived from the level.
    val colors = item.level.toStyle()
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxWidth()
            .background(PanelBg, RoundedCornerShape(SleepReportDimens.InnerRadius))
            .padding(horizontal = 12.dp, vertical = 11.dp)
    ) {
        // weight(1f) gives the text column all the width the pill leaves, which pushes the pill to
        // the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.title,
                color = StrongColor,
                fontSize = SleepReportTypeScale.Body,
                fontWeight = FontWeight.Medium,
                lineHeight = SleepReportTypeScale.Emphasis
            )
            if (item.description.isNotBlank()) {
                Text(
                    text = item.description,
                    color = BodyColor,
                    fontSize = SleepReportTypeScale.Label,
                    lineHeight = SleepReportTypeScale.LineSmall,
                    modifier = Modifier.padding(top = 3.dp)
                )
            }
        }
        // The start padding comes before background, so it keeps a 10dp uncolored gap from the
        // column, and the later padding sizes the pill around the text.
        Text(
            text = item.levelText,
            color = colors.text,
            fontSize = SleepReportTypeScale.Label,
            fontWeight = FontWeight.Medium,
            lineHeight = SleepReportTypeScale.Title,
            modifier = Modifier
                .padding(start = 10.dp)
                .background(colors.bg, RoundedCornerShape(SleepReportDimens.PillRadius))
                .padding(horizontal = 9.dp, vertical = 4.dp)
        )
    }
}

/**
 * Holds the pill's color pair: a translucent background and the solid text color.
 */
private data class LevelStyle(
    val bg: Color,
    val text: Color
)

/**
 * The when is an expression with no else, so it has to cover every level, and each branch tints
 * the background with the level's own color at alpha 0.10 to 0.13.
 */
private fun SleepReportContract.SleepHealthLevel.toStyle(): LevelStyle {
    return when (this) {
        SleepReportContract.SleepHealthLevel.Good -> LevelStyle(GoodColor.copy(alpha = 0.12f), GoodColor)
        SleepReportContract.SleepHealthLevel.Normal -> LevelStyle(NormalColor.copy(alpha = 0.10f), NormalColor)
        SleepReportContract.SleepHealthLevel.Notice -> LevelStyle(NoticeColor.copy(alpha = 0.13f), NoticeColor)
        SleepReportContract.SleepHealthLevel.Warning -> LevelStyle(WarningColor.copy(alpha = 0.12f), WarningColor)
    }
}

/**
 * These aliases tie the section to the shared palette, and TitleColor and StrongColor both resolve
 * to TextStrong.
 */
private val CardBg = SleepReportColors.Card

private val TitleColor = SleepReportColors.TextStrong

private val BodyColor = SleepReportColors.TextBody

private val StrongColor = SleepReportColors.TextStrong

private val PanelBg = SleepReportColors.Panel

private val AdviceBg = SleepReportColors.PanelTint

private val AdviceColor = SleepReportColors.Primary

/**
 * Level colors, from Good to Warning, map to Success, TextWeak, Warning and Danger, and toStyle
 * reuses each one for both pill text and tint.
 */
private val GoodColor = SleepReportColors.Success

private val NormalColor = SleepReportColors.TextWeak

private val NoticeColor = SleepReportColors.Warning

private val WarningColor = SleepReportColors.Danger
