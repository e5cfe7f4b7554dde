/*
 * Fills one lazy-list item with a sleep-record MiniCircle, passing the caller's palette, night
 * flag and colors along with a fixed sleep icon, title and subtitle.
 */
package com.jalvirix.rumian.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.jalvirix.rumian.core.ui.icon.AppIcons

@Composable
internal fun LazyItemScope.MiniSleepItem(
    palette: HomePalette,
    isNight: Boolean,
    miniSleepBg: Color,
    miniSleepIcon: Color,
    onMiniClick: (MiniItem) -> Unit,
) {
    // A click reports MiniItem.Sleep; remember keeps the same lambda until onMiniClick itself
    // changes.
    MiniCircle(
        palette = palette,
        isNight = isNight,
        circleBg = miniSleepBg,
        iconTint = miniSleepIcon,
        title = "记录睡眠",
        subtitle = "睡眠报告",
        icon = AppIcons.sleep,
        onClick = remember(onMiniClick) { { onMiniClick(MiniItem.Sleep) } },
    )
}
