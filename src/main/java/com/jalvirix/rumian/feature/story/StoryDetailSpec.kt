package com.jalvirix.rumian.feature.story

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * BottomButtonHorizontalPadding reuses PageHorizontalPadding, so the bottom button lines up with
 * page content; keep PageHorizontalPadding declared first so it is initialized before being read.
 */
object StoryDetailSpec {
    val PageHorizontalPadding: Dp = 20.dp

    /** Cover area height */
    val HeaderHeight: Dp = 420.dp

    /** Reserved height for top fixed bar */
    val TopBarHeight: Dp = 56.dp

    /** 底部主按钮高度 */
    val BottomButtonHeight: Dp = 54.dp

    /** 正文页与封面下沿的重叠高度 */
    val SheetOverlap: Dp = 0.dp

    /** 主按钮距安全区底内边距 */
    val BottomButtonBottomPadding: Dp = 12.dp
    val BottomButtonHorizontalPadding: Dp = PageHorizontalPadding

    val ChipHeight: Dp = 28.dp
    val ChipRadius: Dp = 8.dp
    val ChipHorizontalPadding: Dp = 11.dp
    val TrackRowHeight: Dp = 70.dp
    val TrackRowVerticalPadding: Dp = 8.dp
}
