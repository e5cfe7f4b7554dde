/*
 * Fills the whole area with a base color and, unless the effect alpha is near zero, layers a
 * breathing glow drawn on a Canvas above it. The public composable clamps its inputs and passes
 * them to a private Canvas wrapper, whose draw function clamps them again. The glow stacks a
 * bloom, a core disc, three travelling rings, a wide outer halo and a lower foot glow. Each layer
 * uses Screen blending, so it can only lighten what is beneath. Breath drives the bloom, core and
 * foot glow, ring progress drives the rings and halo, and centerScale sets the orb radius from
 * which most sizes derive.
 */
package com.jalvirix.rumian.feature.breathing

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.min

private val BreathingSessionDefaultBaseColor = BreathingVisualColors.sessionBase
private val BreathingSessionDefaultGlowColor = BreathingVisualColors.sessionFallbackAccent

@Composable
fun BreathingSessionBackground(
    modifier: Modifier = Modifier,
    breath: Float,
    ringProgress: Float,
    centerScale: Float,
    effectAlpha: Float = 1f,
    baseColor: Color = BreathingSessionDefaultBaseColor,
    glowColor: Color = BreathingSessionDefaultGlowColor,
) {
    // Clamping keeps alphas within 0..1 and radii non-negative, while centerScale may reach 1.88
    // so the orb can grow past its base size.
    val breathValue = breath.coerceIn(0f, 1f)
    val progressValue = ringProgress.coerceIn(0f, 1f)
    val scaleValue = centerScale.coerceIn(0f, 1.88f)
    val alphaValue = effectAlpha.coerceIn(0f, 1f)

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(baseColor),
    ) {
        // When the glow is effectively invisible, the Canvas is not composed at all, leaving only
        // the base fill.
        if (alphaValue > 0.001f) {
            BreathingSessionGlow(
                modifier = Modifier.fillMaxSize(),
                glowColor = glowColor,
                breath = breathValue,
                ringProgress = progressValue,
                centerScale = scaleValue,
                effectAlpha = alphaValue,
            )
        }
    }
}

@Composable
private fun BreathingSessionGlow(
    modifier: Modifier = Modifier,
    glowColor: Color,
    breath: Float,
    ringProgress: Float,
    centerScale: Float,
    effectAlpha: Float,
) {
    Canvas(modifier = modifier) {
        drawDirectionalBreathingGlow(
            glowColor = glowColor,
            breath = breath,
            ringProgress = ringProgress,
            centerScale = centerScale,
            effectAlpha = effectAlpha,
        )
    }
}

private fun DrawScope.drawDirectionalBreathingGlow(
    glowColor: Color,
    breath: Float,
    ringProgress: Float,
    centerScale: Float,
    effectAlpha: Float,
) {
    val breathValue = breath.coerceIn(0f, 1f)
    val progressValue = ringProgress.coerceIn(0f, 1f)
    val scaleValue = centerScale.coerceIn(0f, 1.88f)
    val alphaValue = effectAlpha.coerceIn(0f, 1f)
    // A zero scale gives a zero orb radius, which would collapse every orb-relative shape, so
    // nothing is drawn.
    if (alphaValue <= 0.001f || scaleValue <= 0.001f) return

    val canvasWidth = size.width
    val canvasHeight = size.height
    // The center sits slightly right of and above the middle: a 1000x2000 canvas gives (520, 920).
    val center = Offset(canvasWidth * 0.52f, canvasHeight * 0.46f)
    // Radii follow the shorter side so the glow fits either orientation: 1000x2000 gives
    // outerRadius 700 and, at scale 1, orbRadius 240.
    val minSide = min(canvasWidth, canvasHeight)
    val outerRadius = minSide * 0.70f
    val orbRadius = minSide * 0.24f * scaleValue

    // Bloom alpha runs from 0.09 at breath 0 to 0.29 at breath 1, times the effect alpha, and its
    // radius grows from 2.35 to 2.63 orb radii.
    val bloomAlpha = (0.09f + breathValue * 0.20f) * alphaValue
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(
                glowColor.copy(alpha = bloomAlpha),
                glowColor.copy(alpha = bloomAlpha * 0.32f),
                Color.Transparent,
            ),
            center = center,
            radius = orbRadius * (2.35f + breathValue * 0.28f),
        ),
        radius = orbRadius * (2.35f + breathValue * 0.28f),
        center = center,
        blendMode = BlendMode.Screen,
    )

    drawCircle(
        color = glowColor.copy(alpha = (0.12f + breathValue * 0.08f) * alphaValue),
        radius = orbRadius * (0.70f + breathValue * 0.05f),
        center = center,
        blendMode = BlendMode.Screen,
    )

    // The two later rings run ahead by 0.14 and 0.28 and are smaller and fainter; at progress 0.9
    // their values are 1.04 and 1.18, so only the first ring draws.
    drawTravelRing(
        ringProgress = progressValue,
        centerRadius = orbRadius,
        outerRadius = outerRadius,
        glowColor = glowColor,
        center = center,
        effectAlpha = alphaValue,
        sizeScale = 1f,
        alphaScale = 1f,
    )
    drawTravelRing(
        ringProgress = progressValue + 0.14f,
        centerRadius = orbRadius,
        outerRadius = outerRadius,
        glowColor = glowColor,
        center = center,
        effectAlpha = alphaValue,
        sizeScale = 0.82f,
        alphaScale = 0.54f,
    )
    drawTravelRing(
        ringProgress = progressValue + 0.28f,
        centerRadius = orbRadius,
        outerRadius = outerRadius,
        glowColor = glowColor,
        center = center,
        effectAlpha = alphaValue,
        sizeScale = 0.68f,
        alphaScale = 0.30f,
    )

    // The halo fades to transparent at both center and edge, so it shows as a soft band that
    // widens from 0.82 to 1.0 of the outer radius as progress rises.
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(
                Color.Transparent,
                glowColor.copy(alpha = (0.035f + progressValue * 0.08f) * alphaValue),
                Color.Transparent,
            ),
            center = center,
            radius = outerRadius * (0.82f + progressValue * 0.18f),
        ),
        radius = outerRadius * (0.82f + progressValue * 0.18f),
        center = center,
        blendMode = BlendMode.Screen,
    )

    // The foot glow is centered 2.1 orb radii below the main center.
    val footGlowCenter = Offset(center.x, center.y + orbRadius * 2.10f)
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(
                Color.Transparent,
                glowColor.copy(alpha = (0.045f + breathValue * 0.045f) * alphaValue),
                Color.Transparent,
            ),
            center = footGlowCenter,
            radius = orbRadius * 3.0f,
        ),
        radius = orbRadius * 3.0f,
        center = footGlowCenter,
        blendMode = BlendMode.Screen,
    )
}

/**
 * Draws one ring whose radius moves linearly from the orb edge to the outer radius as progress
 * goes from 0 to 1.
 */
private fun DrawScope.drawTravelRing(
    ringProgress: Float,
    centerRadius: Float,
    outerRadius: Float,
    glowColor: Color,
    center: Offset,
    effectAlpha: Float,
    sizeScale: Float,
    alphaScale: Float,
) {
    // Rings whose offset progress has left the 0..1 range are not drawn.
    if (ringProgress < 0f || ringProgress > 1f) return
    val progress = ringProgress.coerceIn(0f, 1f)
    val radius = centerRadius + (outerRadius - centerRadius) * progress
    // Fade is a triangle that peaks at progress 0.5, so progress 0.25 gives 0.5.
    val fade = (if (progress < 0.5f) progress * 2f else (1f - progress) * 2f).coerceIn(0f, 1f)

    // Width never drops below 18 px, so small rings stay visible: radius 100 with sizeScale 1
    // gives 15, raised to 18.
    val width = (radius * (0.11f + 0.04f * sizeScale)).coerceAtLeast(18f)
    // At progress 0.5 with both scales at 1, alpha is 0.075 + 0.055 + 0.05 = 0.18, and it falls to
    // 0.055 at progress 1.
    val alpha = (fade * 0.15f + 0.055f + (1f - progress) * 0.10f) * alphaScale * effectAlpha

    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(
                Color.Transparent,
                glowColor.copy(alpha = alpha),
                glowColor.copy(alpha = alpha * 0.55f),
                Color.Transparent,
            ),
            center = center,
            radius = radius + width,
        ),
        radius = radius + width,
        center = center,
        blendMode = BlendMode.Screen,
    )
}
