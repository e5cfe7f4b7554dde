/*
 * Fills one lazy-list item with a breathing-practice MiniCircle, passing the caller's palette,
 * night flag and colors along with a fixed icon, title and subtitle.
 */
package com.jalvirix.rumian.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.jalvirix.rumian.core.ui.icon.AppIcons

@Composable
internal fun LazyItemScope.MiniBreathItem(
    palette: HomePalette,
    isNight: Boolean,
    miniBreathBg: Color,
    miniBreathIcon: Color,
    onMiniClick: (MiniItem) -> Unit,
) {
    // A click reports MiniItem.Breathwork; remember keeps the same lambda until onMiniClick itself
    // changes.
    MiniCircle(
        palette = palette,
        isNight = isNight,
        circleBg = miniBreathBg,
        iconTint = miniBreathIcon,
        title = "呼吸练习",
        subtitle = "稳定节奏",
        icon = AppIcons.breathing,
        onClick = remember(onMiniClick) { { onMiniClick(MiniItem.Breathwork) } },
    )
}
