/*
 * Defines fixed Compose colors for the home screen: a light base with warm day glows, a palette
 * for each mini entry, and moon and sun tones.
 */
package com.jalvirix.rumian.feature.home

import androidx.compose.ui.graphics.Color

/**
 * Holds constant values only, so nothing here changes with theme or time.
 */
object HomeVisualColors {
    val Light = Color(0xFFFFFFFF)
    val DayWarmGlow = Color(0xFFFFF7E8)
    val DayWarmGlowSoft = Color(0xFFFFEAC4)

    /**
     * Mini palettes come as Night, Day and IconDay triples, one triple for each prefix.
     */
    val MiniSleepNight = Color(0xFF6F7AC4)
    val MiniSleepDay = Color(0xFFE3E9FF)
    val MiniSleepIconDay = Color(0xFF99A7E8)

    val MiniNapNight = Color(0xFF7B74B5)
    val MiniNapDay = Color(0xFFF0ECFF)
    val MiniNapIconDay = Color(0xFFAEA3E6)

    val MiniFlowNight = Color(0xFF8FBF8F)
    val MiniFlowDay = Color(0xFFE6F8E6)
    val MiniFlowIconDay = Color(0xFF8FCB95)

    val MiniRitualNight = Color(0xFFEEA2A7)
    val MiniRitualDay = Color(0xFFFFE8EE)
    val MiniRitualIconDay = Color(0xFFE9A8B8)

    val MiniBreathNight = Color(0xFF79BBD3)
    val MiniBreathDay = Color(0xFFE4F7FF)
    val MiniBreathIconDay = Color(0xFF6EBAD3)

    val MoonLight = Color(0xFFFFF6E6)
    val MoonMid = Color(0xFFFFE7C2)
    val MoonWarm = Color(0xFFFFD9A8)
    val MoonShadow = Color(0xFF0B1024)

    val SunLight = Color(0xFFFFF7E9)
    val SunMid = Color(0xFFFFEDC8)
    val SunWarm = Color(0xFFFFDCA3)
    val SunGlow = Color(0xFFFFE7B3)
}
