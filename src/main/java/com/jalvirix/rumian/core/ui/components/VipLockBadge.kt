/*
 * Renders a circular badge, sized by the caller, that holds a lock icon over a translucent
 * backdrop. The backdrop and the icon colours come from LocalSleepTokens, so the badge follows the
 * active theme.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

/**
 * VIP 锁定角标。
 *
 * 圆形半透明深色底 + 小锁图标。
 *
 * @param modifier 外部修饰符。
 * @param size 容器直径；默认 20.dp。
 * @param iconSize 锁图标尺寸；默认 12.dp。
 */
@Composable
fun VipLockBadge(
    modifier: Modifier = Modifier,
    size: Dp = 20.dp,
    iconSize: Dp = 12.dp,
) {
    val tokens = LocalSleepTokens.current
    // Clipping before the background keeps the 62%-alpha scrim inside the circle instead of
    // filling the square bounds.
    Box(
        modifier =
            modifier
                .size(size)
                .clip(CircleShape)
                .background(tokens.scrim.copy(alpha = 0.62f)),
        contentAlignment = Alignment.Center,
    ) {
        // The Box centres the icon, which is tinted with the contentOnMedia token.
        AppIcon(
            resId = AppIcons.vipLock,
            contentDescription = "VIP锁定",
            size = iconSize,
            tint = tokens.contentOnMedia,
        )
    }
}
