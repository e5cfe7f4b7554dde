package com.jalvirix.rumian.feature.home

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal object HomeDimens {
    val pageH: Dp = 20.dp
    val panelTopPadding: Dp = 18.dp
    val panelBottomPadding: Dp = 22.dp
    val s8: Dp = 8.dp
    val s12: Dp = 12.dp
    val s24: Dp = 24.dp
    val topBarBaseH: Dp = 56.dp
    /**
     * Aliases pageH, and heroSidePad aliases this, so changing pageH moves both the top bar and
     * hero side padding.
     */
    val topBarHPad: Dp = pageH
    val heroSidePad: Dp = topBarHPad //黄色长卡片两边的留白
    val heroBottomPad: Dp = 20.dp
    val heroTextTopPad: Dp = 12.dp
    val heroRightIlluW: Dp = 156.dp
    val heroIlluH: Dp = 200.dp
    val pillHPad: Dp = 24.dp
    val pillVPad: Dp = 12.dp
    val pillIconInnerGap: Dp = 8.dp
    val miniItemW: Dp = 96.dp
    val miniCircle: Dp = 68.dp
    val miniGap: Dp = 12.dp
    val miniRowGap: Dp = 12.dp
}
