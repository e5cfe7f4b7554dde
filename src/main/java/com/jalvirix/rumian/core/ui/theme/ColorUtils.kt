/*
 * Colour helpers for theme code: they parse hex strings into Compose colours, blend two colours
 * linearly and average several colours by weight.
 */
package com.jalvirix.rumian.core.ui.theme

import androidx.compose.ui.graphics.Color

fun parseHexColorOrNull(raw: String?): Color? {
    val normalized = raw?.trim().orEmpty()
    if (normalized.isBlank()) return null
    // Either prefix, "0x" or "#", is accepted, and so is none: " 0xff112233 " becomes "#ff112233"
    // before parsing.
    val withoutPrefix = if (normalized.startsWith("0x", ignoreCase = true)) {
        normalized.drop(2)
    } else {
        normalized
    }
    val withHash = if (withoutPrefix.startsWith("#")) {
        withoutPrefix
    } else {
        "#$withoutPrefix"
    }
    // parseColor throws on text it cannot read, and runCatching turns that into null.
    return runCatching { Color(android.graphics.Color.parseColor(withHash)) }.getOrNull()
}

/**
 * 在 sRGB 通道上对两种颜色做线性插值（t 会被限制在 [0, 1]）。
 */
fun lerpColor(a: Color, b: Color, t: Float): Color {
    val clamped = t.coerceIn(0f, 1f)
    return Color(
        red = a.red + (b.red - a.red) * clamped,
        green = a.green + (b.green - a.green) * clamped,
        blue = a.blue + (b.blue - a.blue) * clamped,
        alpha = a.alpha + (b.alpha - a.alpha) * clamped,
    )
}

/**
 * An amount of 0 gives base and 1 gives accent; values outside that range are clamped by
 * lerpColor.
 */
fun tint(base: Color, accent: Color, amount: Float): Color {
    return lerpColor(a = base, b = accent, t = amount)
}

/**
 * Negative weights count as zero, and input alpha is ignored because the result is always opaque.
 * For example, pure red weighted 3 and pure blue weighted 1 give (0.75, 0, 0.25).
 */
fun mixColorsWeighted(items: List<Pair<Color, Float>>, fallback: Color): Color {
    if (items.isEmpty()) return fallback
    var totalWeight = 0f
    var red = 0f
    var green = 0f
    var blue = 0f
    items.forEach { (color, weight) ->
        val safeWeight = weight.coerceAtLeast(0f)
        if (safeWeight == 0f) return@forEach
        totalWeight += safeWeight
        red += color.red * safeWeight
        green += color.green * safeWeight
        blue += color.blue * safeWeight
    }
    // When every weight is zero or negative, fallback is returned instead of dividing by zero.
    if (totalWeight <= 0f) return fallback
    return Color(
        red = (red / totalWeight).coerceIn(0f, 1f),
        green = (green / totalWeight).coerceIn(0f, 1f),
        blue = (blue / totalWeight).coerceIn(0f, 1f),
        alpha = 1f,
    )
}
