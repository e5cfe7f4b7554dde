package com.jalvirix.rumian.feature.profile

import androidx.compose.animation.animateColorAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import com.jalvirix.rumian.core.ui.theme.lerpColor
import com.jalvirix.rumian.core.ui.theme.localSleepTokens

/**
 * These use a fixed alpha on shadowBase and are not animated with the palette.
 */
private val DayShadowAmbient = ProfileVisualColors.shadowBase.copy(alpha = 0.04f)
private val DayShadowSpot = ProfileVisualColors.shadowBase.copy(alpha = 0.015f)

// Builds the night or day palette from the sleep theme tokens; every colour is animated
// so switching themes cross-fades.
@Composable
private fun rememberProfilePalette(isNight: Boolean): ProfilePalette {
    val tokens = localSleepTokens.current

    // Only the mode flag picks the target values. Changing tokens without changing isNight also
    // animates, because the targets change.
    val raw = if (isNight) {
        // Night uses plain surface and stroke tokens and mixes primary into the VIP gradient,
        // raising the share from 0.20f to 0.26f from start to end.
        ProfilePalette(
            pageTop = lerpColor(tokens.bg0, tokens.primary, 0.10f),
            pageMid = tokens.bg1,
            pageBottom = tokens.bg2,

            cardBg = tokens.surface0,
            cardStroke = tokens.stroke,
            title = tokens.textStrong,
            subTitle = tokens.textWeak,
            tertiaryText = tokens.textHint,

            iconBg = lerpColor(tokens.surface1, tokens.tintGlass, 0.05f),
            iconTint = tokens.textWeak.copy(alpha = 0.92f),

            actionBg = tokens.primary,
            actionFg = tokens.onPrimary,

            vipStart = lerpColor(ProfileVisualColors.vipNightStartTint, tokens.primary, 0.20f),
            vipMid = lerpColor(ProfileVisualColors.vipNightMidTint, tokens.primary, 0.22f),
            vipEnd = lerpColor(ProfileVisualColors.vipNightEndTint, tokens.primary, 0.26f),
            vipButtonBg = ProfileVisualColors.vipButton,
            vipButtonFg = ProfileVisualColors.onVipButton,

            chartNormal = tokens.surface2,
            chartActiveTop = tokens.primary,
            chartActiveBottom = tokens.primary.copy(alpha = 0.56f)
        )
    } else {
        // Day uses the elevated surface, fixed VIP colours, and warning tokens for the chart.
        ProfilePalette(
            pageTop = lerpColor(tokens.bg0, tokens.primary, 0.07f),
            pageMid = tokens.bg1,
            pageBottom = tokens.bg2,

            cardBg = tokens.surfaceElevated,
            cardStroke = tokens.strokeSubtle,
            title = tokens.textStrong,
            subTitle = tokens.textWeak,
            tertiaryText = tokens.textHint,

            iconBg = tokens.surface2,
            iconTint = tokens.textWeak,

            actionBg = tokens.primary,
            actionFg = tokens.onPrimary,

            vipStart = ProfileVisualColors.vipDayStart,
            vipMid = ProfileVisualColors.vipDayMid,
            vipEnd = ProfileVisualColors.vipDayEnd,
            vipButtonBg = ProfileVisualColors.vipButton,
            vipButtonFg = ProfileVisualColors.onVipButton,

            chartNormal = tokens.warningContainer,
            chartActiveTop = tokens.warning,
            chartActiveBottom = tokens.warning.copy(alpha = 0.46f)
        )
    }

    // Each animateColorAsState call must run on every composition in this fixed order, because
    // Compose ties its state to call position. That is why the raw palette is built first and
    // every field is always animated, even ones that are the same in both modes.
    val pageTop by animateColorAsState(raw.pageTop, label = "profile_pageTop")
    val pageMid by animateColorAsState(raw.pageMid, label = "profile_pageMid")
    val pageBottom by animateColorAsState(raw.pageBottom, label = "profile_pageBottom")

    val cardBg by animateColorAsState(raw.cardBg, label = "profile_cardBg")
    val cardStroke by animateColorAsState(raw.cardStroke, label = "profile_cardStroke")
    val title by animateColorAsState(raw.title, label = "profile_title")
    val subTitle by animateColorAsState(raw.subTitle, label = "profile_subTitle")
    val tertiaryText by animateColorAsState(raw.tertiaryText, label = "profile_tertiaryText")

    val iconBg by animateColorAsState(raw.iconBg, label = "profile_iconBg")
    val iconTint by animateColorAsState(raw.iconTint, label = "profile_iconTint")
    val actionBg by animateColorAsState(raw.actionBg, label = "profile_actionBg")
    val actionFg by animateColorAsState(raw.actionFg, label = "profile_actionFg")

    val vipStart by animateColorAsState(raw.vipStart, label = "profile_vipStart")
    val vipMid by animateColorAsState(raw.vipMid, label = "profile_vipMid")
    val vipEnd by animateColorAsState(raw.vipEnd, label = "profile_vipEnd")
    // The VIP button has the same target in both modes, so this animation never moves, but
    // dropping it would change call order.
    val vipButtonBg by animateColorAsState(raw.vipButtonBg, label = "profile_vipButtonBg")
    val vipButtonFg by animateColorAsState(raw.vipButtonFg, label = "profile_vipButtonFg")

    val chartNormal by animateColorAsState(raw.chartNormal, label = "profile_chartNormal")
    val chartActiveTop by animateColorAsState(raw.chartActiveTop, label = "profile_chartActiveTop")
    val chartActiveBottom by animateColorAsState(raw.chartActiveBottom, label = "profile_chartActiveBottom")

    // A new palette is built from the animated values on each frame of a transition, so callers
    // reading it recompose until every colour settles.
    return ProfilePalette(
        pageTop = pageTop,
        pageMid = pageMid,
        pageBottom = pageBottom,
        cardBg = cardBg,
        cardStroke = cardStroke,
        title = title,
        subTitle = subTitle,
        tertiaryText = tertiaryText,
        iconBg = iconBg,
        iconTint = iconTint,
        actionBg = actionBg,
        actionFg = actionFg,
        vipStart = vipStart,
        vipMid = vipMid,
        vipEnd = vipEnd,
        vipButtonBg = vipButtonBg,
        vipButtonFg = vipButtonFg,
        chartNormal = chartNormal,
        chartActiveTop = chartActiveTop,
        chartActiveBottom = chartActiveBottom
    )
}
