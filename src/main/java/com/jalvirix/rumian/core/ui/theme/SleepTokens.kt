package com.jalvirix.rumian.core.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Semantic colours of the app. SleepTheme builds one palette for day and one for night,
 * passing the values positionally in this declaration order, and provides the active one
 * through LocalSleepTokens.
 */
@Immutable
data class SleepTokens(
    val bg0: Color,
    val bg1: Color,
    val bg2: Color,
    val surface0: Color,
    val surface1: Color,
    val surface2: Color,
    val surfaceElevated: Color,
    val surfaceSoft: Color,
    val textStrong: Color,
    val textWeak: Color,
    val textHint: Color,
    val textInverse: Color,
    /** Text and icons drawn over artwork or media; white in both palettes. */
    val contentOnMedia: Color,
    val stroke: Color,
    val strokeSubtle: Color,
    val divider: Color,
    /** Base colour for translucent glass layers; callers apply their own alpha. */
    val tintGlass: Color,
    val scrim: Color,
    val primary: Color,
    val onPrimary: Color,
    val primaryContainer: Color,
    val onPrimaryContainer: Color,
    val success: Color,
    val successContainer: Color,
    val warning: Color,
    val warningContainer: Color,
    val danger: Color,
    val dangerContainer: Color,
    val info: Color,
    val infoContainer: Color,
    val disabled: Color,
    val onDisabled: Color,
    val bottomNavSelected: Color,
    val bottomNavUnselected: Color,
)
