/*
 * Holds the title, subtitle and card colors used on the discover screen.
 */
package com.jalvirix.rumian.feature.discover

import androidx.compose.ui.graphics.Color

data class DiscoverPalette(
    val title: Color,
    val subTitle: Color,
    val cardBg: Color,
    val cardStroke: Color,
)
