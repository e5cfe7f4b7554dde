package com.jalvirix.rumian.feature.story

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * bottomButtonHorizontalPadding reuses pageHorizontalPadding, so the bottom button lines up with
 * page content; keep pageHorizontalPadding declared first so it is initialized before being read.
 */
object StoryDetailSpec {
    val pageHorizontalPadding: Dp = 20.dp

    /** Cover area height */
    val headerHeight: Dp = 420.dp

    /** Reserved height for top fixed bar */
    val topBarHeight: Dp = 56.dp

    /** 底部主按钮高度 */
    val bottomButtonHeight: Dp = 54.dp

    /** 正文页与封面下沿的重叠高度 */
    val sheetOverlap: Dp = 0.dp

    /** 主按钮距安全区底内边距 */
    val bottomButtonBottomPadding: Dp = 12.dp
    val bottomButtonHorizontalPadding: Dp = pageHorizontalPadding

    val chipHeight: Dp = 28.dp
    val chipRadius: Dp = 8.dp
    val chipHorizontalPadding: Dp = 11.dp
    val trackRowHeight: Dp = 70.dp
    val trackRowVerticalPadding: Dp = 8.dp
}
