package com.jalvirix.rumian.feature.playlist.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jalvirix.rumian.core.ui.components.SleepPlayableListItem
import com.jalvirix.rumian.core.ui.theme.SleepComponentSizes
import com.jalvirix.rumian.core.ui.theme.SleepIconSizes
import com.jalvirix.rumian.core.ui.theme.SleepSpacing
import com.jalvirix.rumian.core.ui.theme.SleepTokens

/**
 * Renders one row of the playlist; the caller passes each row's index, so the lazy list and this
 * object must share the same items list.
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
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the lazy list's item count must equal items.size.
        val item = items[index]
        // True only when the item matches the screen's current playing type, id and content type.
        val isCurrentPlaying = isCurrentPlaying(
            item = item,
            currentPlayingItemType = screenState.currentPlayingItemType,
            currentPlayingItemId = screenState.currentPlayingItemId,
            currentPlayingContentType = screenState.currentPlayingContentType,
        )
        // Drives the row overlay while an action on this exact item is still loading.
        val isActionLoading = isActionLoading(
            item = item,
            isActionLoading = screenState.isActionLoading,
            actionLoadingItemType = screenState.actionLoadingItemType,
            actionLoadingItemId = screenState.actionLoadingItemId,
            actionLoadingContentType = screenState.actionLoadingContentType,
        )
        // Positions shown to the user are one-based: the row at index 0 displays 1.
        SleepPlayableListItem(
            index = index + 1,
            title = item.title,
            subtitle = item.subtitle,
            chips = item.toSleepSoundChips(),
            isCurrentPlaying = isCurrentPlaying,
            isOverlayVisible = isActionLoading,
            // Only animate as playing while this item is current and no action is pending on it
            isAudioPlaying = isCurrentPlaying && screenState.isAnyPlaying && !isActionLoading,
            onClick = { onClickItem(item) },
            showTrailing = true,
            onMoreClick = {
                PlaylistDetailItemMoreContent(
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
