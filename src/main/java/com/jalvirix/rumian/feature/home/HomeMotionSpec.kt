/*
 * Bundles start and end thresholds for several animation phases and a maximum shadow Dp. Every
 * field has a default, so a bare HomeMotionSpec() is valid.
 */
package com.jalvirix.rumian.feature.home

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * In each default pair, start is below end. The hero illustration window runs from 0.12 to 0.95,
 * spanning 0.83.
 */
internal data class HomeMotionSpec(
    // 顶部渐变蒙层节奏（越大越“晚起”）
    val topScrimStart: Float = 0.06f,
    val topScrimEnd: Float = 0.20f,

    // 顶部副标题/按钮出场节奏
    val topContentStart: Float = 0.24f,
    val topContentEnd: Float = 0.42f,

    // 蒙层投影起始阈值
    val shadowGateStart: Float = 0.92f,
    val shadowGateEnd: Float = 1.00f,

    // 阴影强度（越大越明显）
    val shadowMax: Dp = 10.dp,

    // ✅ Hero 文案（总标题+两图标）缩小动画节奏
    val heroTextStart: Float = 0.06f,
    val heroTextEnd: Float = 0.22f,

    // ✅ Hero 插画缩放动画节奏（独立于文案）
    val heroIlluStart: Float = 0.12f,
    val heroIlluEnd: Float = 0.95f,
)
