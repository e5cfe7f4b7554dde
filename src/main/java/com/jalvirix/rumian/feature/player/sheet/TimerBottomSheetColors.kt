/*
 * Bundles eleven color values into one data class, which gives value equality, copy and
 * destructuring for the whole set.
 */
package com.jalvirix.rumian.feature.player.sheet

import androidx.compose.ui.graphics.Color

data class TimerBottomSheetColors(
    val sheet: Color,
    val optionSurface: Color,
    val selectedSurface: Color,
    val smartSelectedSurface: Color,
    val strongText: Color,
    val weakText: Color,
    val selectedText: Color,
    val indicatorSelected: Color,
    val indicatorUnselected: Color,
    val indicatorDot: Color,
    val scrim: Color,
)
