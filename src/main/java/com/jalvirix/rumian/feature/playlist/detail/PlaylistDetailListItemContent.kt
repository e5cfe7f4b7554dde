/*
 * Renders one row of the playlist detail list. Given a lazy-list index, it looks up the item and
 * uses the screen state to work out two flags: whether the item is what is currently playing, and
 * whether an action is loading on it. It then passes both flags, the item's text and chips, and a
 * trailing more-actions slot to SleepPlayableListItem. The click callbacks receive the row's item
 * rather than its index. The list and the state are fixed when the object is built, so a changed
 * list or state needs a new instance.
 */
package com.jalvirix.rumian.feature.playlist.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jalvirix.rumian.core.ui.components.SleepPlayableListItem
import com.jalvirix.rumian.core.ui.theme.SleepComponentSizes
import com.jalvirix.rumian.core.ui.theme.SleepIconSizes
import com.jalvirix.rumian.core.ui.theme.SleepSpacing
import com.jalvirix.rumian.core.ui.theme.SleepTokens

/**
 * Holds the data, callbacks and theme values that every row needs, so one instance can serve each
 * index of the list.
 */
class PlaylistDetailListItemContent(
    private val items: List<PlaylistDetailItemUi>,
    private val screenState: PlaylistDetailUiState,
    private val onClickItem: (PlaylistDetailItemUi) -> Unit,
    private val spacing: SleepSpacing,
    private val componentSizes: SleepComponentSizes,
    private val onClickMore: (PlaylistDetailItemUi) -> Unit,
    private val iconSizes: SleepIconSizes,
    private val tokens: SleepTokens,
) {
    /**
     * Draws the row at index, which must lie within items or the lookup throws
     * IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Compares the item with the type, id and content type of the current playback, and the
        // result marks the row as active.
        val isCurrentPlaying = item.isCurrentPlaying(
            currentItemType = screenState.currentPlayingItemType,
            currentItemId = screenState.currentPlayingItemId,
            currentContentType = screenState.currentPlayingContentType,
        )
        // Applies the screen-wide action-loading flag to this row only when the pending action's
        // type, id and content type match this item.
        val isActionLoading = item.isActionLoading(
            actionLoading = screenState.isActionLoading,
            actionItemType = screenState.actionLoadingItemType,
            actionItemId = screenState.actionLoadingItemId,
            actionContentType = screenState.actionLoadingContentType,
        )
        // Row numbers start at one, so the item at index 0 is passed as 1.
        SleepPlayableListItem(
            index = index + 1,
            title = item.title,
            subtitle = item.subtitle,
            soundChips = item.toSleepSoundChips(),
            isActive = isCurrentPlaying,
            isLoading = isActionLoading,
            // Only animate as playing while this item is current and no action is pending on it
            isPlaying = isCurrentPlaying && screenState.isAnyPlaying && !isActionLoading,
            onClick = { onClickItem(item) },
            trailing = {
                PlaylistDetailListItemMoreContent(
                    spacing = spacing,
                    componentSizes = componentSizes,
                    onClickMore = onClickMore,
                    item = item,
                    iconSizes = iconSizes,
                    tokens = tokens,
                )
            },
        )
    }
}
