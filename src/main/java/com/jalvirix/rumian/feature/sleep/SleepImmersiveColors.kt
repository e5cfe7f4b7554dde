/*
 * Fixed color palette for the immersive sleep screens: near-black backgrounds, then white at
 * graded alpha for text, icons, surfaces and progress, plus tinted noise-level colors. Every value
 * is an immutable Color constant on a public object, read directly with no setup.
 */
package com.jalvirix.rumian.feature.sleep

import androidx.compose.ui.graphics.Color

/**
 * 睡眠沉浸界面使用的语义色。
 */
object SleepImmersiveColors {
    val Background = Color(0xFF02030A)
    val AssistantBackground = Color(0xFF08090D)
    val IntroBackground = Color(0xFF111722)

    val SystemBarHint = Color(0xFF070C1F)

    val OnNight = Color.White
    /**
     * Text tones step from 0.94 down to 0.34 alpha on the same white, so emphasis comes from
     * transparency rather than hue.
     */
    val TextStrong = Color.White.copy(alpha = 0.94f)
    val TextNormal = Color.White.copy(alpha = 0.78f)
    val TextSoft = Color.White.copy(alpha = 0.62f)
    val TextWeak = Color.White.copy(alpha = 0.55f)
    val TextHint = Color.White.copy(alpha = 0.42f)
    val TextSubtle = Color.White.copy(alpha = 0.34f)
    val Icon = Color.White.copy(alpha = 0.88f)
    val ButtonText = Color.White.copy(alpha = 0.86f)

    val Surface = Color.White.copy(alpha = 0.08f)
    val SurfaceStrong = Color.White.copy(alpha = 0.14f)
    val SurfaceMuted = Color.White.copy(alpha = 0.105f)
    val Panel = Color.White.copy(alpha = 0.1f)
    val Ring = Color.White.copy(alpha = 0.15f)
    val ProgressTrack = Color.White.copy(alpha = 0.16f)
    val ProgressFill = Color.White.copy(alpha = 0.92f)
    val Accent = Color.White

    /**
     * Noise colors change tint as the alpha rises, from 0.58 for quiet to 0.82 for critical.
     */
    val NoiseQuiet = Color.White.copy(alpha = 0.58f)
    val NoiseModerate = Color(0xFFE8D8FF).copy(alpha = 0.70f)
    val NoiseLoud = Color(0xFFFFD2A3).copy(alpha = 0.76f)
    val NoiseCritical = Color(0xFFFFB0B8).copy(alpha = 0.82f)

    val SkyShade = Color(0xFF10121A).copy(alpha = 0.30f)

    val Sheet = Color(0xFF191A1D)
    val SheetButton = Color(0xFF343538)
    val Scrim = Color.Black.copy(alpha = 0.28f)
}
