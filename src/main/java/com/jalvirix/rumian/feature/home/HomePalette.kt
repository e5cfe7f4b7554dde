/*
 * Gathers nine colors for the panel, card, text, icon tint and mini items. There are no defaults,
 * so each must be passed.
 */
package com.jalvirix.rumian.feature.home

import androidx.compose.ui.graphics.Color

internal data class HomePalette(
    val panelBg: Color,
    val cardBg: Color,
    val cardStroke: Color,
    val title: Color,
    val subTitle: Color,
    val iconTint: Color,
    val miniTitle: Color,
    val miniSubTitle: Color,
    val miniCircleOverlay: Color,
)
