/*
 * Paints a night-to-dawn backdrop in three stacked layers: a canvas with the sky gradient, stars
 * and dawn glow, then a bitmap that is scaled, faded and shifted, then a canvas with a vignette.
 * Two progress values, scene and glow, drive every layer. Each one animates toward a
 * phase-specific target, or a caller override replaces it. PhoneGuideDark holds both values at
 * partial targets and switches each draw helper to dimmer fixed branches, while Dawn animates both
 * to 1. The helpers lerpFloat, stageProgress and lerpColor clamp their fractions, so their results
 * stay within their endpoints.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import com.jalvirix.rumian.R

/**
 * These are the PhoneGuideDark targets. In Dawn, the scene and glow values also act as floors for
 * the progress values. The mountain values are the image transform used when dawnProgress is 0.
 */
private const val PHONE_GUIDE_SCENE_PROGRESS = 0.34f
private const val PHONE_GUIDE_GLOW_PROGRESS = 0.42f
private const val PHONE_GUIDE_MOUNTAIN_SCALE = 1.026f
private const val PHONE_GUIDE_MOUNTAIN_ALPHA = 0.34f
private const val PHONE_GUIDE_MOUNTAIN_TRANSLATION_Y = 10f

@Composable
fun SleepBackground(
    modifier: Modifier = Modifier,
    phase: SleepBackgroundPhase = SleepBackgroundPhase.Dawn,
    animationDurationMillis: Int = 1400,
    sceneProgressOverride: Float? = null,
    glowProgressOverride: Float? = null,
) {
    // This flag is passed to every draw helper and also pins dawnProgress to 0, so it selects
    // fixed guide-mode styling alongside the progress values.
    val usePhoneGuideDark = phase == SleepBackgroundPhase.PhoneGuideDark
    val sceneProgressTarget = when (phase) {
        SleepBackgroundPhase.PhoneGuideDark -> PHONE_GUIDE_SCENE_PROGRESS
        SleepBackgroundPhase.Dawn -> 1f
    }
    val glowProgressTarget = when (phase) {
        SleepBackgroundPhase.PhoneGuideDark -> PHONE_GUIDE_GLOW_PROGRESS
        SleepBackgroundPhase.Dawn -> 1f
    }
    // On first composition, animateFloatAsState starts at its target, so nothing animates. When
    // phase changes, both values tween from their current level over animationDurationMillis.
    val animatedSceneProgress by animateFloatAsState(
        targetValue = sceneProgressTarget,
        animationSpec = tween(
            durationMillis = animationDurationMillis,
            easing = FastOutSlowInEasing,
        ),
        label = "sleep_background_scene_progress",
    )
    val animatedGlowProgress by animateFloatAsState(
        targetValue = glowProgressTarget,
        animationSpec = tween(
            durationMillis = animationDurationMillis,
            easing = FastOutSlowInEasing,
        ),
        label = "sleep_background_glow_progress",
    )
    // An override replaces the animated value and skips the floor. The final clamp keeps overrides
    // in range, so an override of 1.5 draws as 1 and -0.2 draws as 0.
    val sceneProgress = (sceneProgressOverride ?: animatedSceneProgress)
        .let { progress ->
            if (phase == SleepBackgroundPhase.PhoneGuideDark || sceneProgressOverride != null) {
                progress
            } else {
                // This floor keeps Dawn from ever showing a scene darker than the PhoneGuideDark
                // level, because the stage windows below start at 0.34.
                progress.coerceAtLeast(PHONE_GUIDE_SCENE_PROGRESS)
            }
        }
        .coerceIn(0f, 1f)
    val glowProgress = (glowProgressOverride ?: animatedGlowProgress)
        .let { progress ->
            if (phase == SleepBackgroundPhase.PhoneGuideDark || glowProgressOverride != null) {
                progress
            } else {
                progress.coerceAtLeast(PHONE_GUIDE_GLOW_PROGRESS)
            }
        }
        .coerceIn(0f, 1f)

    // Children paint in declaration order, so the vignette canvas drawn last darkens the image as
    // well as the sky.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        Canvas(
            modifier = Modifier.fillMaxSize(),
        ) {
            drawSleepSky(sceneProgress = sceneProgress, usePhoneGuideDark = usePhoneGuideDark)
            drawSleepStars(sceneProgress = sceneProgress, usePhoneGuideDark = usePhoneGuideDark)
            drawSleepDawnGlow(glowProgress = glowProgress, usePhoneGuideDark = usePhoneGuideDark)
        }
        // dawnProgress remaps sceneProgress from [0.34, 1] onto [0, 1] with smoothstep. For
        // example, 0.67 gives a linear value of 0.5, which smoothsteps to 0.5. That yields a scale
        // of 1.013, an alpha of 0.67 and a translationY of 5 px.
        val dawnProgress = if (usePhoneGuideDark) {
            0f
        } else {
            stageProgress(sceneProgress, startAt = PHONE_GUIDE_SCENE_PROGRESS, endAt = 1f)
        }
        val backgroundScale = lerpFloat(PHONE_GUIDE_MOUNTAIN_SCALE, 1f, dawnProgress)
        val mountainAlpha = lerpFloat(PHONE_GUIDE_MOUNTAIN_ALPHA, 1f, dawnProgress)
        val mountainTranslationY = lerpFloat(PHONE_GUIDE_MOUNTAIN_TRANSLATION_Y, 0f, dawnProgress)

        Image(
            painter = painterResource(id = R.drawable.bg_sleep_static),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    alpha = mountainAlpha
                    scaleX = backgroundScale
                    scaleY = backgroundScale
                    translationY = mountainTranslationY
                },
            alignment = Alignment.BottomCenter,
            contentScale = ContentScale.Crop,
        )
        Canvas(modifier = Modifier.fillMaxSize()) {
            drawSleepVignette(sceneProgress = sceneProgress, usePhoneGuideDark = usePhoneGuideDark)
        }
    }
}

/**
 * Each of the three gradient stops blends from a phase-specific start colour to a shared end
 * colour by progress. At progress 1, both phases produce the same sky.
 */
private fun DrawScope.drawSleepSky(
    sceneProgress: Float,
    usePhoneGuideDark: Boolean,
) {
    val progress = sceneProgress.coerceIn(0f, 1f)
    val top = lerpColor(
        if (usePhoneGuideDark) Color(0xFF080914) else Color(0xFF02030A),
        Color(0xFF080B22),
        progress,
    )
    val middle = lerpColor(
        if (usePhoneGuideDark) Color(0xFF141123) else Color(0xFF030511),
        Color(0xFF171A42),
        progress,
    )
    val bottom = lerpColor(
        if (usePhoneGuideDark) Color(0xFF1F1930) else Color(0xFF050713),
        Color(0xFF332B68),
        progress,
    )
    drawRect(
        brush = Brush.verticalGradient(
            colorStops = arrayOf(
                0f to top,
                0.54f to middle,
                1f to bottom,
            ),
        ),
    )
}

/**
 * Three radial layers are stacked: the outer bloom, the central glow and the white core. Each
 * layer is gated on its own window of the smoothstepped progress, so the layers appear in that
 * order. At the guide value of 0.42, eased is about 0.381, bloom is about 0.415 and central is
 * about 0.110. The white core's stage value is about 0.000008, so it is skipped.
 */
private fun DrawScope.drawSleepDawnGlow(
    glowProgress: Float,
    usePhoneGuideDark: Boolean,
) {
    val progress = glowProgress.coerceIn(0f, 1f)
    if (progress <= 0.001f) return

    // In guide mode, every glow alpha is scaled by 0.42.
    val phoneOutsideFade = if (usePhoneGuideDark) 0.42f else 1f
    val eased = progress * progress * (3f - 2f * progress)
    val bloomProgress = stageProgress(eased, startAt = 0f, endAt = 0.86f)
    val centralProgress = stageProgress(eased, startAt = 0.22f, endAt = 1f)
    val whiteDawnProgress = stageProgress(eased, startAt = 0.38f, endAt = 1f)

    if (bloomProgress > 0.001f) {
        // As the bloom grows, its centre rises from 84% to 76% of the height and its radius widens
        // from 0.58 to 1.18 times the width.
        val glowCenter = Offset(
            x = size.width * 0.5f,
            y = size.height * lerpFloat(0.84f, 0.76f, bloomProgress),
        )
        val glowRadius = size.width * lerpFloat(0.58f, 1.18f, bloomProgress)
        // The circle radius equals the gradient radius, so the gradient fades to transparent
        // exactly at the circle edge and leaves no visible rim.
        drawCircle(
            brush = Brush.radialGradient(
                colorStops = arrayOf(
                    0f to Color(0xFFD8CAFF).copy(alpha = 0.12f * bloomProgress * phoneOutsideFade),
                    0.32f to Color(0xFF9F8DFF).copy(alpha = 0.075f * bloomProgress * phoneOutsideFade),
                    0.66f to Color(0xFF685AC7).copy(alpha = 0.035f * bloomProgress * phoneOutsideFade),
                    1f to Color.Transparent,
                ),
                center = glowCenter,
                radius = glowRadius,
            ),
            radius = glowRadius,
            center = glowCenter,
        )
    }

    if (centralProgress > 0.001f) {
        val centralCenter = Offset(
            x = size.width * 0.5f,
            y = size.height * 0.785f,
        )
        val centralRadius = size.width * lerpFloat(0.34f, 0.76f, centralProgress)
        drawCircle(
            brush = Brush.radialGradient(
                colorStops = arrayOf(
                    0f to Color(0xFFFFDDF7).copy(alpha = 0.115f * centralProgress * phoneOutsideFade),
                    0.34f to Color(0xFFD7B8FF).copy(alpha = 0.075f * centralProgress * phoneOutsideFade),
                    0.72f to Color(0xFF927EFF).copy(alpha = 0.026f * centralProgress * phoneOutsideFade),
                    1f to Color.Transparent,
                ),
                center = centralCenter,
                radius = centralRadius,
            ),
            radius = centralRadius,
            center = centralCenter,
        )
    }

    if (whiteDawnProgress > 0.001f) {
        val whiteDawnCenter = Offset(
            x = size.width * 0.5f,
            y = size.height * 0.805f,
        )
        val whiteDawnRadius = size.width * lerpFloat(0.16f, 0.40f, whiteDawnProgress)
        drawCircle(
            brush = Brush.radialGradient(
                colorStops = arrayOf(
                    0f to Color.White.copy(alpha = 0.16f * whiteDawnProgress * phoneOutsideFade),
                    0.28f to Color(0xFFFFE7FF).copy(alpha = 0.1f * whiteDawnProgress * phoneOutsideFade),
                    0.62f to Color(0xFFD2B8FF).copy(alpha = 0.045f * whiteDawnProgress * phoneOutsideFade),
                    1f to Color.Transparent,
                ),
                center = whiteDawnCenter,
                radius = whiteDawnRadius,
            ),
            radius = whiteDawnRadius,
            center = whiteDawnCenter,
        )
    }
}

/**
 * Five stars sit at fixed fractional positions. Their radii scale with minDimension, so their
 * relative size holds in either orientation.
 */
private fun DrawScope.drawSleepStars(
    sceneProgress: Float,
    usePhoneGuideDark: Boolean,
) {
    val progress = sceneProgress.coerceIn(0f, 1f)
    // In Dawn, star alpha falls from 1 at progress 0 to 0.28 at progress 1. Guide mode uses a
    // fixed 0.18.
    val starAlpha = if (usePhoneGuideDark) 0.18f else (1f - progress * 0.72f).coerceIn(0f, 1f)
    if (starAlpha <= 0.02f) return
    val starColor = Color.White.copy(alpha = starAlpha * 0.42f)

    drawCircle(
        color = starColor,
        radius = size.minDimension * 0.0022f,
        center = Offset(size.width * 0.16f, size.height * 0.25f),
    )
    // copy(alpha = ...) sets an absolute alpha, so each star after the first uses starAlpha times
    // its own factor, not the 0.42 baked into starColor.
    drawCircle(
        color = starColor.copy(alpha = starAlpha * 0.32f),
        radius = size.minDimension * 0.0017f,
        center = Offset(size.width * 0.42f, size.height * 0.28f),
    )
    drawCircle(
        color = starColor.copy(alpha = starAlpha * 0.48f),
        radius = size.minDimension * 0.0023f,
        center = Offset(size.width * 0.77f, size.height * 0.20f),
    )
    drawCircle(
        color = starColor.copy(alpha = starAlpha * 0.28f),
        radius = size.minDimension * 0.0018f,
        center = Offset(size.width * 0.86f, size.height * 0.42f),
    )
    drawCircle(
        color = starColor.copy(alpha = starAlpha * 0.34f),
        radius = size.minDimension * 0.0016f,
        center = Offset(size.width * 0.58f, size.height * 0.36f),
    )
}

/**
 * The vignette is a radial gradient from a clear centre to black edges, centred slightly below the
 * middle and reaching 0.76 of maxDimension. A flat black wash follows it.
 */
private fun DrawScope.drawSleepVignette(
    sceneProgress: Float,
    usePhoneGuideDark: Boolean,
) {
    val progress = sceneProgress.coerceIn(0f, 1f)
    // In Dawn, the edge alpha eases from 0.42 to 0.24 as the scene brightens. For example, at
    // progress 0.5 it is 0.33.
    val vignetteAlpha = if (usePhoneGuideDark) 0.36f else lerpFloat(0.42f, 0.24f, progress)
    drawRect(
        brush = Brush.radialGradient(
            colors = listOf(Color.Transparent, Color.Black.copy(alpha = vignetteAlpha)),
            center = Offset(size.width * 0.5f, size.height * 0.54f),
            radius = size.maxDimension * 0.76f,
        ),
    )
    if (usePhoneGuideDark) {
        drawRect(color = Color.Black.copy(alpha = 0.16f))
    } else {
        // The wash fades with progress. At the Dawn floor of 0.34 it is about 0.145. At progress
        // of about 0.955 or higher it falls to 0.01 or below and is skipped.
        val dawnLift = (1f - progress).coerceIn(0f, 1f) * 0.22f
        if (dawnLift > 0.01f) {
            drawRect(color = Color.Black.copy(alpha = dawnLift))
        }
    }
}

/**
 * The fraction is clamped, so this function never extrapolates past start or end, even for
 * progress values above 1.
 */
private fun lerpFloat(
    start: Float,
    end: Float,
    fraction: Float,
): Float = start + (end - start) * fraction.coerceIn(0f, 1f)

// Smoothstep of progress across the [startAt, endAt] window.
private fun stageProgress(
    progress: Float,
    startAt: Float,
    endAt: Float,
): Float {
    // The window needs endAt greater than startAt, and every caller in this file passes such a
    // window. Progress below the window gives 0 and progress above it gives 1. For example, 0.5
    // within [0.22, 1] gives a linear value of about 0.359, which smoothsteps to about 0.294.
    val linear = ((progress - startAt) / (endAt - startAt)).coerceIn(0f, 1f)
    return linear * linear * (3f - 2f * linear)
}

private fun lerpColor(
    start: Color,
    end: Color,
    fraction: Float,
): Color {
    // The channels, including alpha, are blended one at a time in the constructor's default sRGB
    // space. The constants passed in here are plain ARGB values.
    val progress = fraction.coerceIn(0f, 1f)
    return Color(
        red = lerpFloat(start.red, end.red, progress),
        green = lerpFloat(start.green, end.green, progress),
        blue = lerpFloat(start.blue, end.blue, progress),
        alpha = lerpFloat(start.alpha, end.alpha, progress),
    )
}
