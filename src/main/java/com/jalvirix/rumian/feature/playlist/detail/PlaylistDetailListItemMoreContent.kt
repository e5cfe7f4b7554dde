/*
 * Renders the trailing more icon of a list row as a tap area whose click passes the row item to
 * onClickMore. The icon sits at the right end of a box sized from spacing and component-size
 * tokens.
 */
package com.jalvirix.rumian.feature.playlist.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.SleepComponentSizes
import com.jalvirix.rumian.core.ui.theme.SleepIconSizes
import com.jalvirix.rumian.core.ui.theme.SleepSpacing
import com.jalvirix.rumian.core.ui.theme.SleepTokens

/** 列表项右侧的“更多”按钮。 */
@Composable
internal fun RowScope.PlaylistDetailListItemMoreContent(
    spacing: SleepSpacing,
    componentSizes: SleepComponentSizes,
    onClickMore: (PlaylistDetailItemUi) -> Unit,
    item: PlaylistDetailItemUi,
    iconSizes: SleepIconSizes,
    tokens: SleepTokens
) {
    // The action is remembered by onClickMore and item, so a new wrapper is built only when either
    // changes, and the click shows no ripple.
    Box(
        modifier = Modifier
            .width(spacing.compactTouchTarget)
            .height(componentSizes.largeIconContainer)
            .sleepNoRippleClickable(
                onClick = remember(onClickMore, item) { PlaylistDetailListItemMoreAction(onClickMore, item) }
            ),
        contentAlignment = Alignment.CenterEnd
    ) {
        // The icon uses the list icon size and the weak text tint, with a fixed content
        // description.
        AppIcon(
            resId = AppIcons.more,
            contentDescription = "更多",
            size = iconSizes.list,
            tint = tokens.textWeak
        )
    }
}
