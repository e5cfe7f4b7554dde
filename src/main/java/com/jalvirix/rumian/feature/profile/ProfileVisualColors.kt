/*
 * Fixed color constants for profile visuals: a base pair, night and day VIP sets of three stops,
 * and a button pair.
 */
package com.jalvirix.rumian.feature.profile

import androidx.compose.ui.graphics.Color

/**
 * A Kotlin object, so these values are created once, on first access, and then shared.
 */
object ProfileVisualColors {
    // 基础色
    val ShadowBase: Color = Color.Black
    val OnDark: Color = Color.White

    // VIP 色卡
    val VipNightStartTint: Color = Color(0xFF151822)
    val VipNightMidTint: Color = Color(0xFF1F2432)
    val VipNightEndTint: Color = Color(0xFF262C3D)

    val VipDayStart: Color = Color(0xFF181A21)
    val VipDayMid: Color = Color(0xFF232632)
    val VipDayEnd: Color = Color(0xFF313441)

    // VIP 按钮
    val VipButton: Color = Color(0xFFE3C58B)
    val OnVipButton: Color = Color(0xFF2F2417)
}
