package com.jalvirix.rumian.feature.sleep.assistant

import androidx.compose.ui.graphics.Color

/** 星星缓存 */
internal data class CachedStar(val x: Float, val y: Float, val radius: Float, val color: Color)
