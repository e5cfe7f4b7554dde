/*
 * Renders the search result at an index in a lazy list, works out its lock and playback flags from
 * shared id sets, and passes the row a stable click callback.
 */
package com.jalvirix.rumian.feature.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class SearchResultListItem(
    private val items: List<SearchResultUi>,
    private val currentUserCannotPlayVip: Boolean,
    private val playingSoundIds: Set<Long>,
    private val pausedSoundIds: Set<Long>,
    private val loadingSoundIds: Set<Long>,
    private val onItemClick: (SearchResultUi) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        val showVipLock = shouldShowVipLock(currentUserCannotPlayVip, item)
        // Playback flags apply only to sound items, so a non-sound item never shows as playing,
        // paused or loading, even if its id is in a set.
        val isPlaying = item.isSound && playingSoundIds.contains(item.id)
        val isPaused = item.isSound && pausedSoundIds.contains(item.id)
        val isLoading = item.isSound && loadingSoundIds.contains(item.id)

        // Remembered per callback and item, so the row gets the same lambda across recompositions
        // until one of them changes.
        val onClick = remember(onItemClick, item) { { onItemClick(item) } }

        SearchResultRow(
            ui = item,
            showVipLock = showVipLock,
            isPlaying = isPlaying,
            isPaused = isPaused,
            isLoading = isLoading,
            onClick = onClick,
        )
    }
}
