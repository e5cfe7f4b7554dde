package com.jalvirix.rumian.core.ui.components

import androidx.compose.ui.unit.dp

/**
 * Height is a fixed constant, so changing padding or touch size won't update it.
 */
object SleepTopBarSpecs {
    /** 内容区左右 padding（12dp） */
    val HorizontalPadding = 12.dp

    /** 内容区上下 padding（4dp），不含系统状态栏 */
    val VerticalPadding = 4.dp

    /** 左右按钮触达尺寸（48×48） */
    val IconTouchSize = 48.dp

    /** 图标 glyph 视觉尺寸（24dp） */
    val IconDrawableSize = 24.dp

    /** 内容区高度（不含状态栏）= VerticalPadding×2 + 按钮高度 = 56dp */
    val Height = 56.dp
}
