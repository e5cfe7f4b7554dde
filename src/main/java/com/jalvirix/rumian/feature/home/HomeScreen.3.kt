package com.jalvirix.rumian.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import com.jalvirix.rumian.core.ui.components.SleepTextButton
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.core.ui.theme.lerpColor

@Composable
private fun HomeOverlayTopBar(
    modifier: Modifier = Modifier,
    greeting: String,
    actionText: String,
    palette: HomePalette,
    tinted: Boolean,
    state: LazyListState,
    revealOffset: Dp,
    baseHeight: Dp,
    spec: HomeMotionSpec,
    onAction: () -> Unit,
) {
    val density = LocalDensity.current
    val haptic = LocalHapticFeedback.current
    val sleep = LocalSleepTokens.current
    val reveal by rememberTopBarRevealProgress(state, revealOffset)

    val scrimProgress = ramp(reveal, spec.topScrimStart, spec.topScrimEnd)
    val contentProgress = ramp(reveal, spec.topContentStart, spec.topContentEnd)
    // Either ramp alone makes the background appear, so the panel never lags behind content that
    // has started to fade in.
    val visibleProgress = maxOf(scrimProgress, contentProgress)
    // The shadow grows only across spec's gate window of the panel's visibility, so it doesn't
    // draw under a still-transparent panel.
    val backdropAlpha = ramp(visibleProgress, spec.shadowGateStart, spec.shadowGateEnd)
    val shadow = lerp(0.dp, spec.shadowMax, backdropAlpha)
    // Content starts s8 below its resting place and rises to 0 as contentProgress reaches 1.
    val contentLift = lerp(HomeDimens.s8, 0.dp, contentProgress)

    // The tinted variant mixes 6% of tintGlass into panelBg. Either way, alpha follows
    // visibleProgress, so at 0 the bar is fully transparent.
    val backgroundColor =
        if (tinted) lerpColor(palette.panelBg, sleep.tintGlass, 0.06f).copy(alpha = visibleProgress)
        else palette.panelBg.copy(alpha = visibleProgress)

    Surface(
        modifier = modifier.fillMaxWidth(),
        color = backgroundColor,
        tonalElevation = 0.dp,
        shadowElevation = shadow,
    ) {
        Row(
            modifier = Modifier
                .statusBarsPadding()
                .height(baseHeight)
                .padding(horizontal = HomeDimens.topBarHPad, vertical = 0.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = greeting,
                color = palette.title,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.graphicsLayer {
                    // Translation is applied at draw time, so the lift never changes the Row's
                    // measured size.
                    alpha = contentProgress
                    translationY = with(density) { contentLift.toPx() }
                },
            )
            // The weighted spacer pushes the action button to the end edge.
            Spacer(Modifier.weight(1f))
            SleepTextButton(
                onClick = {
                    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    onAction()
                },
                modifier = Modifier.graphicsLayer {
                    alpha = contentProgress
                    translationY = with(density) { contentLift.toPx() }
                },
            ) {
                Text(
                    actionText,
                    color = palette.title,
                )
            }
        }
    }
}

private fun buildHomeCopy(period: TimePeriod): HomeCopy {
    return when (period) {
        TimePeriod.Sunrise ->
            HomeCopy(
                greeting = "缓缓醒来",
                mode = "呼吸练习",
                miniItemId = MiniItem.Breathwork,
            )

        TimePeriod.Morning ->
            HomeCopy(
                greeting = "慢慢来",
                mode = "呼吸练习",
                miniItemId = MiniItem.Breathwork,
            )

        TimePeriod.Noon ->
            HomeCopy(
                greeting = "小憩片刻",
                mode = "开始小憩",
                miniItemId = MiniItem.Nap,
            )

        TimePeriod.Afternoon ->
            HomeCopy(
                greeting = "轻松一下",
                mode = "呼吸练习",
                miniItemId = MiniItem.Breathwork,
            )

        TimePeriod.Sunset ->
            HomeCopy(
                greeting = "放下疲惫",
                mode = "睡前仪式",
                miniItemId = MiniItem.BedtimeRitual,
            )

        TimePeriod.Evening ->
            HomeCopy(
                greeting = "安心入睡",
                mode = "开始助眠",
                miniItemId = MiniItem.Sleep,
            )
    }
}

/**
 * Every hour outside 5..18 falls to Evening, including 0–4, 19–23 and out-of-range values such as
 * -1 or 24.
 */
private fun calcTimePeriod(hour: Int): TimePeriod {
    return when (hour) {
        in 5..6 -> TimePeriod.Sunrise
        in 7..10 -> TimePeriod.Morning
        in 11..13 -> TimePeriod.Noon
        in 14..16 -> TimePeriod.Afternoon
        in 17..18 -> TimePeriod.Sunset
        else -> TimePeriod.Evening
    }
}
