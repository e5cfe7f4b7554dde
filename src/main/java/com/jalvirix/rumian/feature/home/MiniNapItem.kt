/*
 * Fills one lazy-list item with a nap MiniCircle, passing the caller's palette, night flag and
 * colors along with a fixed rest icon, title and subtitle.
 */
package com.jalvirix.rumian.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.jalvirix.rumian.core.ui.icon.AppIcons

@Composable
internal fun LazyItemScope.MiniNapItem(
    palette: HomePalette,
    isNight: Boolean,
    miniNapBg: Color,
    miniNapIcon: Color,
    onMiniClick: (MiniItem) -> Unit,
) {
    // A click reports MiniItem.Nap; remember keeps the same lambda until onMiniClick itself
    // changes.
    MiniCircle(
        palette = palette,
        isNight = isNight,
        circleBg = miniNapBg,
        iconTint = miniNapIcon,
        title = "小憩一下",
        subtitle = "30分钟",
        icon = AppIcons.rest,
        onClick = remember(onMiniClick) { { onMiniClick(MiniItem.Nap) } },
    )
}
