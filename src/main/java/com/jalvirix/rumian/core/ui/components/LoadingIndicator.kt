/*
 * Draws a two-dot loading animation in which one infinite float runs from 0 to 1 and back. The two
 * dots read that float in opposite directions, so one fades and shrinks while the other brightens
 * and grows. Color defaults to the primary sleep token, and dot size and gap are parameters.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

@Composable
fun LoadingIndicator(
    modifier: Modifier = Modifier,
    color: Color = LocalSleepTokens.current.primary,
    dotSize: Dp = 8.dp,
    spacing: Dp = 6.dp,
) {
    // The transition is remembered, so the animation keeps running across recompositions instead
    // of restarting each time.
    val transition = rememberInfiniteTransition(label = "sleep_dual_dot_loading")
    // Reverse mode sweeps progress from 0 to 1 in 660 ms and then back to 0, so a full cycle takes
    // 1320 ms with no jump at the wrap.
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 660,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "sleep_dual_dot_progress",
    )

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // At progress 0.5 both dots sit at alpha 0.66 and scale 0.89; at progress 0 this first dot
        // is fully opaque and full size.
        LoadingDot(
            color = color,
            dotSize = dotSize,
            dotAlpha = lerp(1f, 0.32f, progress),
            dotScale = lerp(1f, 0.78f, progress),
        )
        LoadingDot(
            color = color,
            dotSize = dotSize,
            dotAlpha = lerp(0.32f, 1f, progress),
            dotScale = lerp(0.78f, 1f, progress),
        )
    }
}

@Composable
private fun LoadingDot(
    color: Color = LocalSleepTokens.current.primary,
    dotSize: Dp,
    dotAlpha: Float,
    dotScale: Float,
) {
    Box(
        modifier = Modifier
            .size(dotSize)
            .graphicsLayer {
                // Alpha and scale are applied in the graphics layer, so the dot shrinks visually
                // around its center without changing its layout size or the row's spacing.
                alpha = dotAlpha
                scaleX = dotScale
                scaleY = dotScale
            }
            .background(color = color, shape = CircleShape)
    )
}

private fun lerp(
    start: Float,
    end: Float,
    fraction: Float,
): Float = start + (end - start) * fraction
