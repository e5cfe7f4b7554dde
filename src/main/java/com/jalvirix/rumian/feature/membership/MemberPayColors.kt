/*
 * Defines a shared palette of Compose Color constants that other code reads by name. Every value
 * is a fixed ARGB literal or Color.White, so nothing is computed or changed at runtime.
 */
package com.jalvirix.rumian.feature.membership

import androidx.compose.ui.graphics.Color

object MemberPayColors {
    /**
     * Each literal is packed as 0xAARRGGBB, so a leading FF means fully opaque.
     */
    val Page = Color(0xFF050706)
    val BottomBar = Color(0xFF090C0E)
    val SurfaceTop = Color(0xFF0D100F)
    val SurfaceMid = Color(0xFF0A0C0B)
    val Surface = Color(0xFF111315)
    val SurfaceDeep = Color(0xFF0D0F11)
    val TextStrong = Color.White
    val TextWeak = Color(0xFF8D989C)
    val TextHint = Color(0xFF6E787D)
    val Success = Color(0xFF20F06A)
    val SuccessBright = Color(0xFF73F95A)
    val SuccessMuted = Color(0xFF14C96A)
    val SuccessStroke = Color(0xFF173126)
    val SuccessText = Color(0xFF86F7A8)
    val OnSuccess = Color(0xFF08110A)
    val DisabledSuccess = Color(0xFF3C5A3A)
    val CardSelectedStart = Color(0xFF03130B)
    val CardSelectedMid = Color(0xFF071C10)
    val CardSelectedEnd = Color(0xFF041009)
    val CardStart = Color(0xFF17181C)
    val CardEnd = Color(0xFF111216)
    /**
     * The alpha byte 0x26 is 38 of 255, about 15% opacity. It is the only literal here not
     * starting with 0xFF, so it blends with whatever is drawn beneath it.
     */
    val CardGlow = Color(0x2627F06F)
    val TextSecondary = Color(0xFFB4B8BC)
    val TextTertiary = Color(0xFF6F767B)
    val CheckTrack = Color(0xFF69E67C)
    val CheckStroke = Color(0xFF666D72)
    val WeChat = Color(0xFF1ED760)
    val Alipay = Color(0xFF1677FF)
    val BenefitAi = Color(0xFF9B8CFF)
    val BenefitAudio = Color(0xFF63D8D1)
    val BenefitResearch = Color(0xFFC98DFF)
    val BenefitPatent = Color(0xFFFFA08E)
    val BenefitBaby = Color(0xFFFFB36C)
    val BenefitVip = Color(0xFFE6C15C)
    val BenefitFuture = Color(0xFF72D5FF)
}
