package com.jalvirix.rumian.feature.home

import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

// Floating, gently breathing moon for the given lunar phase, with a glow, stars and craters.
@Composable
private fun MoonIllustration(
    phase: LunarPhase,
    modifier: Modifier = Modifier,
) {
    val infinite = rememberInfiniteTransition(label = "moon")
    val tokens = LocalSleepTokens.current
    val floatY by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 10f,
        animationSpec = infiniteRepeatable(
            animation = tween(2_400, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "floatY",
    )
    // This ±1.5% scale runs on a 2.2 s period against the 2.4 s float, so the two motions drift
    // out of step.
    val breathe by infinite.animateFloat(
        initialValue = 0.985f,
        targetValue = 1.015f,
        animationSpec = infiniteRepeatable(
            animation = tween(2_200, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "breathe",
    )
    // Horizontal offset of the shadow disc, in moon radii.
    val phaseShift = when (phase) {
        LunarPhase.FullMoon -> 0f
        LunarPhase.FirstQuarter -> 0.55f
        LunarPhase.LastQuarter -> -0.55f
        LunarPhase.NewMoon -> 1.1f
        LunarPhase.WaxingCrescent -> 0.9f
        LunarPhase.WaningCrescent -> -0.9f
        LunarPhase.WaxingGibbous -> 0.25f
        LunarPhase.WaningGibbous -> -0.25f
    }

    // The animated values are read only inside the graphicsLayer block, so each frame updates
    // layer properties and the cached brushes below are rebuilt only when the size changes.
    Box(
        modifier = modifier
            .graphicsLayer {
                translationY = -floatY
                scaleX = breathe
                scaleY = breathe
                // Must match the cx/cy fractions in drawWithCache so the breathing scale is
                // centred on the moon; change both together.
                transformOrigin = TransformOrigin(0.58f, 0.46f)
            }
            .drawWithCache {
                val w = size.width
                val h = size.height
                val cx = w * 0.58f
                val cy = h * 0.46f
                val radius = minOf(w, h) * 0.24f
                // Caps the glow at the distance to the nearest edge so it is not clipped. For
                // 400×300, radius is 72, 2.2×72 = 158.4, and the cap is min(232, 168, 138, 162) =
                // 138. The floor keeps a zero-size box from giving a negative radius.
                val glowRadius = (radius * 2.2f).coerceAtMost(
                    minOf(cx, w - cx, cy, h - cy),
                ).coerceAtLeast(0f)
                val glow = Brush.radialGradient(
                    colors = listOf(
                        tokens.tintGlass.copy(alpha = 0.165f),
                        tokens.tintGlass.copy(alpha = 0.06f),
                        Color.Transparent,
                    ),
                    center = Offset(cx, cy),
                    radius = glowRadius,
                )
                val moonGradient = Brush.radialGradient(
                    colors = listOf(HomeVisualColors.moonLight, HomeVisualColors.moonMid, HomeVisualColors.moonWarm),
                    center = Offset(cx - radius * 0.25f, cy - radius * 0.25f),
                    radius = radius * 1.4f,
                )
                val rimStroke = Stroke(width = radius * 0.06f)
                onDrawBehind {
                    fun star(x: Float, y: Float, alpha: Float, r: Float) {
                        drawCircle(HomeVisualColors.light.copy(alpha = alpha), radius = r, center = Offset(x, y))
                    }
                    fun crater(x: Float, y: Float, r: Float, alpha: Float) {
                        drawCircle(HomeVisualColors.moonWarm.copy(alpha = alpha), radius = r, center = Offset(x, y))
                        // The highlight sits up and to the left, matching the light centre of
                        // moonGradient.
                        drawCircle(HomeVisualColors.moonLight.copy(alpha = alpha * 0.8f), radius = r * 0.65f, center = Offset(x - r * 0.15f, y - r * 0.1f))
                    }

                    // Later draws paint over earlier ones, so stars go first, then glow, moon,
                    // shadow, craters and rim.
                    star(w * 0.2f, h * 0.25f, 0.35f, radius * 0.08f)
                    star(w * 0.32f, h * 0.18f, 0.26f, radius * 0.06f)
                    star(w * 0.78f, h * 0.22f, 0.3f, radius * 0.07f)
                    star(w * 0.86f, h * 0.34f, 0.28f, radius * 0.05f)

                    drawCircle(brush = glow, radius = glowRadius, center = Offset(cx, cy))
                    drawCircle(brush = moonGradient, radius = radius, center = Offset(cx, cy))

                    // A full moon has a zero shift, so a shadow would cover the whole disc; it is
                    // skipped.
                    if (phase != LunarPhase.FullMoon) {
                        drawCircle(
                            color = HomeVisualColors.moonShadow.copy(alpha = 0.3f),
                            radius = radius * 1.02f,
                            center = Offset(cx + radius * phaseShift, cy),
                        )
                    }

                    // Craters are drawn after the shadow, so they stay visible on the shaded side.
                    crater(cx - radius * 0.22f, cy - radius * 0.08f, radius * 0.18f, 0.22f)
                    crater(cx + radius * 0.12f, cy + radius * 0.08f, radius * 0.12f, 0.18f)
                    crater(cx - radius * 0.05f, cy + radius * 0.22f, radius * 0.08f, 0.14f)

                    drawCircle(
                        color = HomeVisualColors.light.copy(alpha = 0.10f),
                        radius = radius,
                        center = Offset(cx, cy),
                        style = rimStroke,
                    )
                }
            },
    )
}
