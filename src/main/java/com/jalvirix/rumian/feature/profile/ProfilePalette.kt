package com.jalvirix.rumian.feature.profile

import androidx.compose.ui.graphics.Color

/**
 * Colours of the profile page, shared by ProfileScreen's parts; every field holds one Compose
 * Color.
 */
internal data class ProfilePalette(
    val pageTop: Color,
    val pageMid: Color,
    val pageBottom: Color,
    val cardBg: Color,
    val cardStroke: Color,
    val title: Color,
    val subTitle: Color,
    val tertiaryText: Color,
    val iconBg: Color,
    val iconTint: Color,
    val actionBg: Color,
    val actionFg: Color,
    val vipStart: Color,
    val vipMid: Color,
    val vipEnd: Color,
    val vipButtonBg: Color,
    val vipButtonFg: Color,
    val chartNormal: Color,
    val chartActiveTop: Color,
    val chartActiveBottom: Color
)
