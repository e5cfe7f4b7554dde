/*
 * Defines one object of constant Compose colors, written as ARGB hex, grouped into page, surface,
 * text, accent, status, sleep-stage, noise and score palettes. Most values are fully opaque
 * literals, and the last four are derived from OnAccent by changing only alpha.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.ui.graphics.Color

object SleepReportColors {
    /**
     * The three page shades get slightly brighter from PageTop through PageBottom.
     */
    val PageTop = Color(0xFF020307)
    val Page = Color(0xFF030408)
    val PageBottom = Color(0xFF04050A)
    val Card = Color(0xFF16171B)
    val Panel = Color(0xFF111319)
    val PanelMuted = Color(0xFF202129)
    val PanelTint = Color(0xFF1A161E)
    val ListCardStart = Color(0xFF17181D)
    val ListCardEnd = Color(0xFF1B1822)
    val IconWell = Color(0xFF25232D)
    val PeriodTabsTrackStart = Color(0xFF24232E)
    val PeriodTabsTrackEnd = Color(0xFF2B2834)
    /**
     * Same value as Page, so the selected tab matches the page background.
     */
    val PeriodTabsSelected = Color(0xFF030408)
    /**
     * Same literal as TextStrong, but they are separate values, so editing one does not change the
     * other.
     */
    val PeriodTabsSelectedText = Color(0xFFF4F4F6)
    val PeriodTabsUnselectedText = Color(0xFFB9B6C0)
    val TextStrong = Color(0xFFF4F4F6)
    val TextBody = Color(0xFFBBB8C2)
    val TextWeak = Color(0xFF96939D)
    val TextHint = Color(0xFF71717B)
    val OnAccent = Color(0xFFFFFFFF)
    val Stroke = Color(0xFF262A32)
    val Divider = Color(0xFF2A2D35)
    val Grid = Color(0xFF252A33)
    val Axis = Color(0xFF6E7582)
    val Placeholder = Color(0xFF353943)

    val Primary = Color(0xFF3F78FF)
    val PrimaryStrong = Color(0xFF4B5FEA)
    val PrimarySoft = Color(0xFF202A52)
    val PrimaryMuted = Color(0xFF42A9F6)
    /**
     * PrimaryLight and StageNap share 0xFF8DE3FF as separate literals.
     */
    val PrimaryLight = Color(0xFF8DE3FF)

    val Success = Color(0xFF73D3A8)
    val SuccessSoft = Color(0xFF172A25)
    val Warning = Color(0xFFF2C66F)
    val WarningSoft = Color(0xFF302718)
    val Danger = Color(0xFFFF4D7E)
    val DangerSoft = Color(0xFF351924)
    val Info = Color(0xFF76DDF8)
    val InfoSoft = Color(0xFF162B31)

    val StageStable = Color(0xFF495CF1)
    val StageRestless = Color(0xFF5AB7FF)
    val StageAwake = Color(0xFFFF4C8D)
    val StageUndetected = Color(0xFF343840)
    val StageLight = Color(0xFFA6EAFF)
    val StageNap = Color(0xFF8DE3FF)

    val NoiseNormal = Color(0xFF66D2A0)
    val NoiseWarning = Color(0xFFF0C361)
    val NoiseDanger = Color(0xFFFF5C84)
    /**
     * Fill alpha 0x80 is about 50% opacity over the RGB of each fill.
     */
    val NoiseNormalFill = Color(0x8052BE8D)
    val NoiseWarningFill = Color(0x807F642B)
    val NoiseDangerFill = Color(0x808A304C)
    /**
     * Same RGB as NoiseNormalFill with alpha 0x00, so it is fully transparent.
     */
    val TransparentNoiseFill = Color(0x0052BE8D)

    val ScoreGradientStart = Color(0xFF4C5CF1)
    val ScoreGradientMid = Color(0xFF62BAFF)
    val ScoreGradientEnd = Color(0xFFA7EAFF)
    /**
     * Partly transparent: alpha 0x66 is 40% and 0x44 about 27%.
     */
    val HeroGlowWarm = Color(0x66403234)
    val HeroGlowCool = Color(0x4430263A)
    val HeroTrack = Color(0xFF252A33)

    /**
     * These keep OnAccent's white RGB and set only alpha. They must stay below OnAccent because
     * object properties initialize in declaration order.
     */
    val OnAccentTrack = OnAccent.copy(alpha = 0.2f)
    val OnAccentProgress = OnAccent.copy(alpha = 0.96f)
    val OnAccentWeak = OnAccent.copy(alpha = 0.82f)
    val OnAccentSubtle = OnAccent.copy(alpha = 0.16f)
}
