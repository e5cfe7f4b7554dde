package com.jalvirix.rumian.feature.home

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private object HomeDimens {
    val PageH: Dp = 20.dp
    val PanelTopPadding: Dp = 18.dp
    val PanelBottomPadding: Dp = 22.dp
    val S8: Dp = 8.dp
    val S12: Dp = 12.dp
    val S24: Dp = 24.dp
    val TopBarBaseH: Dp = 56.dp
    /**
     * Aliases PageH, and HeroSidePad aliases this, so changing PageH moves both the top bar and
     * hero side padding.
     */
    val TopBarHPad: Dp = PageH
    val HeroSidePad: Dp = TopBarHPad //黄色长卡片两边的留白
    val HeroBottomPad: Dp = 20.dp
    val HeroTextTopPad: Dp = 12.dp
    val HeroRightIlluW: Dp = 156.dp
    val HeroIlluH: Dp = 200.dp
    val PillHPad: Dp = 24.dp
    val PillVPad: Dp = 12.dp
    val PillIconInnerGap: Dp = 8.dp
    val MiniItemW: Dp = 96.dp
    val MiniCircle: Dp = 68.dp
    val MiniGap: Dp = 12.dp
    val MiniRowGap: Dp = 12.dp
}
