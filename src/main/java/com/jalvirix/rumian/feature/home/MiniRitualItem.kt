/*
 * Fills one lazy-list item with a bedtime-ritual MiniCircle, passing the caller's palette, night
 * flag and colors along with a fixed icon, title and subtitle.
 */
package com.jalvirix.rumian.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.jalvirix.rumian.core.ui.icon.AppIcons

@Composable
internal fun LazyItemScope.MiniRitualItem(
    palette: HomePalette,
    isNight: Boolean,
    miniRitualBg: Color,
    miniRitualIcon: Color,
    onMiniClick: (MiniItem) -> Unit,
) {
    // A click reports MiniItem.BedtimeRitual; remember keeps the same lambda until onMiniClick
    // itself changes.
    MiniCircle(
        palette = palette,
        isNight = isNight,
        circleBg = miniRitualBg,
        iconTint = miniRitualIcon,
        title = "睡前仪式",
        subtitle = "放松入睡",
        icon = AppIcons.heal,
        onClick = remember(onMiniClick) { { onMiniClick(MiniItem.BedtimeRitual) } },
    )
}
