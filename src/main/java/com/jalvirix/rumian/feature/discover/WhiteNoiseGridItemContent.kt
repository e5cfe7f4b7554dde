package com.jalvirix.rumian.feature.discover

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jalvirix.rumian.feature.discover.components.WhiteNoiseItem

/**
 * Item content of the white-noise grid: shows the card at the given index with its playing, paused
 * and loading state.
 */
class WhiteNoiseGridItemContent(
    private val items: List<DiscoverCard>,
    private val playingIds: Set<Long>,
    private val pausedIds: Set<Long>,
    private val loadingIds: Set<Long>,
    private val onClickItem: (Long) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        val card = items[index]
        // Card ids of white-noise items are the white-noise ids shifted by 2,000,000.
        val whiteNoiseId = card.id - 2_000_000L
        // For example, card id 2_000_005 is looked up as white-noise id 5 in each set.
        val isPlaying = whiteNoiseId in playingIds
        val isPaused = whiteNoiseId in pausedIds
        // A card counts as active when playing or paused, but not when it is only loading. The
        // click reports the card id, not the shifted id.
        WhiteNoiseItem(
            card = card,
            modifier = Modifier.fillMaxWidth(),
            isSelected = isPlaying || isPaused,
            isPlaying = isPlaying,
            isPaused = isPaused,
            isLoading = whiteNoiseId in loadingIds,
            onClick = { onClickItem(card.id) },
        )
    }
}
