/*
 * Renders one playable row per list index. A row counts as current when it matches the current
 * target type, id and content type, and a tap passes the item to the click callback.
 */
package com.jalvirix.rumian.feature.sleep.assistant

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jalvirix.rumian.core.ui.components.SleepPlayableListItem
import com.jalvirix.rumian.core.ui.components.SleepPlayableListItemColors

private class SleepAssistantListItem(
    private val items: List<PlayableContentListItemUi>,
    private val currentTargetType: Int?,
    private val currentTargetId: Long?,
    private val currentContentType: Int?,
    private val isAnyPlaying: Boolean,
    private val onClickItem: (PlayableContentListItemUi) -> Unit,
    private val listItemColors: SleepPlayableListItemColors,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // This is computed once and used for both the current-row highlight and the VIP badge
        // condition.
        val currentRow = isCurrentPlaying(
            item = item,
            currentTargetType = currentTargetType,
            currentTargetId = currentTargetId,
            currentContentType = currentContentType,
        )
        SleepPlayableListItem(
            index = index + 1,
            title = item.title,
            shortIntro = item.subtitle,
            chips = item.toSleepSoundChips(),
            isCurrentPlaying = currentRow,
            isTouched = false,
            showVipBadge = currentRow && isAnyPlaying,
            onClick = { onClickItem(item) },
            colors = listItemColors,
        )
    }
}
