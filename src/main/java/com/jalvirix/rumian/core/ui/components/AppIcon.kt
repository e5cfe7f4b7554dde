/*
 * Wraps the Material 3 Icon so callers pass a drawable resource id, a description, a size and a
 * tint; the drawable is loaded as a painter and drawn at that square size.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 业务 UI 层的唯一图标 composable。
 *
 * 所有图标都承载语义含义（导航/操作按钮/状态指示），因此 [contentDescription]
 * 是必填参数；装饰性图标显式传 contentDescription = null。
 *
 * 颜色语义：
 * - 默认 [tint] 取 [MaterialTheme.colorScheme.onSurface]，这是无状态的中性前景色；
 *   业务层需要强调（primary）、弱化（onSurfaceVariant）等状态时显式传入。
 *
 * 尺寸默认 24.dp，对齐 Material 3 的图标基准尺寸；需要更大/更小的场景显式传
 * [size]，避免在业务层散布 `Modifier.size(...)` 。
 */
@Composable
fun AppIcon(
    @DrawableRes resId: Int,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
    tint: Color = MaterialTheme.colorScheme.onSurface,
) {
    // The size is appended to the caller's modifier chain rather than replacing it, so padding or
    // click handling passed in is kept.
    Icon(
        painter = painterResource(id = resId),
        contentDescription = contentDescription,
        modifier = modifier.size(size),
        tint = tint,
    )
}
