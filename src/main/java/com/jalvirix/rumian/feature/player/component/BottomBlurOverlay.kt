/*
 * Lays out a full-width box of fixed height with a transparent background, so it fills bottom
 * space in a parent Box without drawing anything visible.
 */
package com.jalvirix.rumian.feature.player.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 可复用的底部遮罩层。
 *
 * 放在任何页面的 Box 中，覆盖底部内容区域。
 * 底部控制条等控件需渲染在遮罩之上，应由调用方在 Box 中排在 [BottomBlurOverlay] 之后。
 *
 * 当前仅绘制透明背景，不做模糊或压暗；[radius] 未被使用。
 */
@Composable
fun BottomBlurOverlay(
    modifier: Modifier = Modifier,
    height: Int = 160,
    radius: Int = 20,
) {
    // The Int height is read as dp, so the default of 160 gives a box 160.dp tall.
    Box(
        modifier
            .fillMaxWidth()
            .height(height.dp)
            .background(Color.Transparent)
    )
}
