/*
 * Draws the sleep report's bedtime-ritual card: a header with the ritual title and its actual time
 * used, then either a row of up to three step icons joined by dashed connectors or an empty-state
 * panel. The public composable turns the step list into visual models once per list, filling in
 * blank text and picking an icon per step. Icon choice tries the ritual catalog first, by exact
 * title and then by substring, and falls back to fixed keywords. The connector canvas and the step
 * row are stacked in one box and rely on both splitting the width into equal slots.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.R
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.feature.sleep.report.SleepReportContract
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualCatalog

/**
 * Colour aliases for the card, taken from the report palette; the icon tint and the dash colour
 * are the primary colour at reduced alpha, so the dashes stay fainter than the icons.
 */
private val RitualCardBg = SleepReportColors.Card
private val RitualTitleColor = SleepReportColors.TextStrong
private val RitualTimeLabelColor = SleepReportColors.TextHint
private val RitualTimeValueColor = SleepReportColors.TextStrong
private val RitualIconTint = SleepReportColors.Primary.copy(alpha = 0.78f)
private val RitualDashColor = SleepReportColors.Primary.copy(alpha = 0.32f)
private val RitualStepTitleColor = SleepReportColors.TextStrong
private val RitualStepTimeColor = SleepReportColors.TextHint
private val RitualEmptyTextColor = SleepReportColors.TextWeak

@Composable
fun SleepReportRitualSection(
    ritualTitle: String,
    ritualUseTime: String,
    ritualDesc: String,
    steps: List<SleepReportContract.RitualStepUi>,
) {
    // Rebuilt only when the steps argument changes by equality. Only the first three steps are
    // kept. A blank title or time is swapped for a fixed default string. The icon is resolved from
    // the untrimmed title, and resolveRitualIconRes trims it itself, returning the custom icon
    // when the title is blank.
    val visualSteps = remember(steps) {
        steps.take(3).map { ui ->
            RitualStepVisualUi(
                iconRes = resolveRitualIconRes(ui.title),
                title = ui.title.trim().ifBlank { "睡前仪式" },
                time = ui.timeText.trim().ifBlank { "0秒" },
            )
        }
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SleepReportDimens.CardRadius),
        color = RitualCardBg,
    ) {
        Column(
            modifier = Modifier.padding(
                horizontal = SleepReportDimens.CardInnerHorizontal,
                vertical = SleepReportDimens.CardInnerVertical,
            ),
        ) {
            // The header's time gets the same blank fallback as each step's time, so the value
            // slot is never empty.
            RitualHeader(
                title = ritualTitle,
                useTime = ritualUseTime.trim().ifBlank { "0秒" },
            )

            // Only an empty input list reaches this branch, because take(3) of a non-empty list is
            // never empty.
            if (visualSteps.isEmpty()) {
                EmptyRitualPanel(modifier = Modifier.padding(top = 22.dp, bottom = 6.dp))
            } else {
                RitualStepFlow(
                    list = visualSteps,
                    modifier = Modifier.fillMaxWidth().padding(top = 28.dp, bottom = 4.dp),
                )
            }
        }
    }
}

@Composable
private fun RitualHeader(
    title: String,
    useTime: String,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 lets the title take the leftover width, which pushes the label and value group
        // to the trailing edge.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title,
                color = RitualTitleColor,
                fontSize = SleepReportDimens.SectionTitle,
                fontWeight = FontWeight.Medium,
                lineHeight = SleepReportDimens.SectionTitle,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "实际用时 ",
                color = RitualTimeLabelColor,
                fontSize = SleepReportTypeScale.BodySmall,
                fontWeight = FontWeight.Normal,
                lineHeight = SleepReportTypeScale.Title,
            )
            Text(
                text = useTime,
                color = RitualTimeValueColor,
                fontSize = SleepReportTypeScale.Title,
                fontWeight = FontWeight.Normal,
                lineHeight = SleepReportTypeScale.Emphasis,
            )
        }
    }
}

@Composable
private fun RitualStepFlow(
    list: List<RitualStepVisualUi>,
    modifier: Modifier = Modifier,
) {
    // The canvas height and each step icon both use this size, so centerY in the canvas lines up
    // with the vertical middle of the icons.
    val iconSize = 28.dp
    Box(modifier = modifier) {
        // With a single step there is no gap between icons, so no canvas is drawn.
        if (list.size > 1) {
            // Dashed connectors centred between neighbouring step icons
            Canvas(modifier = Modifier.fillMaxWidth().height(iconSize)) {
                // Each Row child has weight 1, so every step owns an equal slot and its icon sits
                // at the slot centre, sectionWidth * (i + 0.5). For example, at 300px wide with 3
                // steps the slots are 100px, the icons sit at 50, 150 and 250, and the connectors
                // are centred at 100 and 200.
                val sectionWidth = size.width / list.size
                val centerY = iconSize.toPx() / 2f

                val dashWidth = 4.5.dp.toPx()
                val dashGap = 0.8.dp.toPx()
                // The connector has a fixed length of 14*4.5 + 13*0.8 = 73.4dp whatever the slot
                // width, and it is centred on the midpoint between two icons.
                val dashCount = 14

                // The range 0 until lastIndex gives size - 1 connectors, one for each neighbouring
                // pair.
                for (i in 0 until list.lastIndex) {
                    val leftCenterX = sectionWidth * (i + 0.5f)
                    val rightCenterX = sectionWidth * (i + 1.5f)
                    val centerX = (leftCenterX + rightCenterX) / 2f

                    val totalDashWidth = dashCount * dashWidth + (dashCount - 1) * dashGap
                    val startX = centerX - totalDashWidth / 2f

                    // Each dash starts one dash-plus-gap after the previous one. Butt caps keep
                    // each dash exactly dashWidth long, so the gaps stay visible.
                    repeat(dashCount) { dotIndex ->
                        val x = startX + dotIndex * (dashWidth + dashGap)
                        drawLine(
                            color = RitualDashColor,
                            start = Offset(x, centerY),
                            end = Offset(x + dashWidth, centerY),
                            strokeWidth = 1.dp.toPx(),
                            cap = StrokeCap.Butt,
                        )
                    }
                }
            }
        }

        // Declared after the canvas in the same Box, so the steps paint over the dashes.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
        ) {
            list.forEach { ui ->
                RitualStepItem(
                    ui = ui,
                    iconSize = iconSize,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
private fun RitualStepItem(
    ui: RitualStepVisualUi,
    iconSize: Dp,
    modifier: Modifier = Modifier,
) {
    // One equal-width slot: the icon centred above a one-line title and a one-line time.
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The step title doubles as the icon's accessibility description.
        AppIcon(
            resId = ui.iconRes,
            contentDescription = ui.title,
            size = iconSize,
            tint = RitualIconTint,
        )
        Spacer(modifier = Modifier.height(14.dp))
        // Single-line text with ellipsis keeps long titles from wrapping, so the icons in every
        // slot stay on the same row.
        Text(
            text = ui.title,
            color = RitualStepTitleColor,
            fontSize = SleepReportTypeScale.Body,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = SleepReportTypeScale.Emphasis,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = ui.time,
            color = RitualStepTimeColor,
            fontSize = SleepReportTypeScale.Caption,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = SleepReportTypeScale.Body,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun EmptyRitualPanel(
    modifier: Modifier = Modifier,
) {
    // The image is decorative (null content description); the fixed text below it carries the
    // meaning.
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_sleep_report_no_data),
            contentDescription = null,
            modifier = Modifier.size(68.dp),
            contentScale = ContentScale.Fit,
            alpha = 0.84f,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "暂无睡前仪式",
            modifier = Modifier.fillMaxWidth(),
            color = RitualEmptyTextColor,
            fontSize = SleepReportTypeScale.BodySmall,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = SleepReportTypeScale.Emphasis,
        )
    }
}

/**
 * Finds the first matching icon in this order: a blank title gets the custom icon; then a catalog
 * item whose title equals the trimmed title; then the first catalog item, in catalog order, whose
 * title contains or is contained in it; then the keyword table below; otherwise the custom icon.
 */
private fun resolveRitualIconRes(title: String): Int {
    val normalized = title.trim()
    if (normalized.isBlank()) return AppIcons.ritualCustom

    SleepRitualCatalog.getAllItems().firstOrNull { it.title == normalized }?.let { return it.iconRes }
    SleepRitualCatalog.getAllItems().firstOrNull {
        normalized.contains(it.title) || it.title.contains(normalized)
    }?.let { return it.iconRes }

    // Keywords are checked top to bottom and the first hit wins, so a title containing both the
    // first and second keywords gets the wash icon.
    return when {
        normalized.contains("洗漱") -> AppIcons.ritualWash
        normalized.contains("阅读") -> AppIcons.ritualReading
        normalized.contains("呼吸") -> AppIcons.ritualBreath478
        normalized.contains("冥想") -> AppIcons.ritualMeditation
        normalized.contains("音乐") -> AppIcons.ritualMusic
        normalized.contains("护理") -> AppIcons.ritualSkin
        normalized.contains("整理") -> AppIcons.ritualCleanRoom
        else -> AppIcons.ritualCustom
    }
}
