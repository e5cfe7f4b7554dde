package com.jalvirix.rumian.feature.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.localSleepTokens

// Draws one translucent light dot of the header's decoration.
private fun DrawScope.drawHeroDot(
    x: Float,
    y: Float,
    radius: Float,
    opacity: Float,
) {
    // The opacity replaces the alpha of HomeVisualColors.Light rather than scaling it.
    drawCircle(
        color = HomeVisualColors.Light.copy(alpha = opacity),
        radius = radius,
        center = Offset(x, y),
    )
}

@Composable
private fun BeginPillButton(
    label: String,
    isNight: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val tokens = localSleepTokens.current
    // Night uses the glass tint at only 12% alpha. Day uses the elevated surface at 92%, so it is
    // nearly opaque.
    val background =
        if (isNight) {
            tokens.tintGlass.copy(alpha = 0.12f)
        } else {
            tokens.surfaceElevated.copy(alpha = 0.92f)
        }
    // At night a faint tinted outline marks the edge of the glass fill. By day the stroke is
    // transparent, so the same BorderStroke call draws nothing visible.
    val border =
        if (isNight) {
            tokens.tintGlass.copy(alpha = 0.14f)
        } else {
            Color.Transparent
        }
    val textColor = tokens.textStrong
    // The click sits on the Surface's own modifier, so the whole pill, padding included, is the
    // tap target. The 999.dp corner radius is clamped to half the height, so the ends stay fully
    // round at any label length.
    Surface(
        modifier = modifier.sleepNoRippleClickable(onClick = onClick),
        shape = RoundedCornerShape(999.dp),
        color = background,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = BorderStroke(1.dp, border),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = HomeDimens.pillHPad, vertical = HomeDimens.pillVPad),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(
                AppIcons.Play,
                contentDescription = "播放",
                size = 16.dp,
                tint = textColor,
            )
            Spacer(modifier = Modifier.width(HomeDimens.pillIconInnerGap))
            Text(
                text = label,
                color = textColor,
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
            )
        }
    }
}

@Composable
private fun HomeMiniSections(
    palette: HomePalette,
    isNight: Boolean,
    onItemClick: (MiniItem) -> Unit,
) {
    // At night each section's icon and item share one colour. By day the icon gets its own shade
    // against the item background.
    val isNightMode = isNight
    val sleepIconBg = if (isNightMode) HomeVisualColors.MiniSleepNight else HomeVisualColors.MiniSleepIconDay
    val sleepItemBg = if (isNightMode) HomeVisualColors.MiniSleepNight else HomeVisualColors.MiniSleepDay
    val napIconBg = if (isNightMode) HomeVisualColors.MiniNapNight else HomeVisualColors.MiniNapIconDay
    val napItemBg = if (isNightMode) HomeVisualColors.MiniNapNight else HomeVisualColors.MiniNapDay
    val flowIconBg = if (isNightMode) HomeVisualColors.MiniFlowNight else HomeVisualColors.MiniFlowIconDay
    val flowItemBg = if (isNightMode) HomeVisualColors.MiniFlowNight else HomeVisualColors.MiniFlowDay
    val ritualIconBg = if (isNightMode) HomeVisualColors.MiniRitualNight else HomeVisualColors.MiniRitualIconDay
    val ritualItemBg = if (isNightMode) HomeVisualColors.MiniRitualNight else HomeVisualColors.MiniRitualDay
    val breathIconBg = if (isNightMode) HomeVisualColors.MiniBreathNight else HomeVisualColors.MiniBreathIconDay
    val breathItemBg = if (isNightMode) HomeVisualColors.MiniBreathNight else HomeVisualColors.MiniBreathDay
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The padding lines the first and last card up with the page margin while scrolled cards
        // still reach the screen edges.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(start = HomeDimens.pageH, end = HomeDimens.pageH),
            horizontalArrangement = Arrangement.spacedBy(HomeDimens.miniRowGap),
            reverseLayout = false,
        ) {
            // The order of these item blocks sets the on-screen order: Sleep, Nap, Ritual, Breath,
            // Flow. It does not follow the order of the colour values above.
            item {
                SleepMiniItem(
                    palette = palette,
                    useLightTextOnBlend = isNightMode,
                    itemBg = sleepItemBg,
                    iconBg = sleepIconBg,
                    onClick = { onItemClick(MiniItem.Sleep) },
                )
            }
            item {
                NapMiniItem(
                    palette = palette,
                    useLightTextOnBlend = isNightMode,
                    itemBg = napItemBg,
                    iconBg = napIconBg,
                    onClick = { onItemClick(MiniItem.Nap) },
                )
            }
            item {
                RitualMiniItem(
                    palette = palette,
                    useLightTextOnBlend = isNightMode,
                    itemBg = ritualItemBg,
                    iconBg = ritualIconBg,
                    onClick = { onItemClick(MiniItem.Ritual) },
                )
            }
            item {
                BreathMiniItem(
                    palette = palette,
                    useLightTextOnBlend = isNightMode,
                    itemBg = breathItemBg,
                    iconBg = breathIconBg,
                    onClick = { onItemClick(MiniItem.Breath) },
                )
            }
            item {
                FlowMiniItem(
                    palette = palette,
                    useLightTextOnBlend = isNightMode,
                    itemBg = flowItemBg,
                    iconBg = flowIconBg,
                    onClick = { onItemClick(MiniItem.Flow) },
                )
            }
        }
        // This leaves space below the row before the next home section.
        Spacer(Modifier.height(HomeDimens.s24))
    }
}
