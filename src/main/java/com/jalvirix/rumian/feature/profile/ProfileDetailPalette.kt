package com.jalvirix.rumian.feature.profile

import androidx.compose.ui.graphics.Color

/**
 * ProfileDetailScreen 局部颜色主题。
 */
internal data class ProfileDetailPalette(
    val pageTop: Color,
    val pageMid: Color,
    val pageBottom: Color,
    val cardBg: Color,
    val cardStroke: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val divider: Color,
    val arrow: Color,
    val logout: Color,
    val dialogBg: Color
)
