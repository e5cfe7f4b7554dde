/*
 * Fills one lazy-list item with a daily-reminder MiniCircle, passing the caller's palette, night
 * flag and colors along with a fixed clock icon, title and subtitle.
 */
package com.jalvirix.rumian.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.jalvirix.rumian.core.ui.icon.AppIcons

@Composable
internal fun LazyItemScope.MiniFlowItem(
    palette: HomePalette,
    isNight: Boolean,
    miniFlowBg: Color,
    miniFlowIcon: Color,
    onMiniClick: (MiniItem) -> Unit,
) {
    // A click reports MiniItem.Flow; remember keeps the same lambda until onMiniClick itself
    // changes.
    MiniCircle(
        palette = palette,
        isNight = isNight,
        circleBg = miniFlowBg,
        iconTint = miniFlowIcon,
        title = "每日提醒",
        subtitle = "按时通知",
        icon = AppIcons.clockFill,
        onClick = remember(onMiniClick) { { onMiniClick(MiniItem.Flow) } },
    )
}
