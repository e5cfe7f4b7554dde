package com.jalvirix.rumian.feature.story

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.jalvirix.rumian.core.ui.theme.SleepTokens

private class StoryTrackRowItem(
    private val item: StoryTrackUi,
    private val onTrackClick: (Long) -> Unit,
    private val onTrackPlayPauseClick: (Long) -> Unit,
    private val isCurrent: Boolean,
    private val isPlaying: Boolean,
    private val pageHPadding: Dp,
    private val surfaceSoft: Color,
    private val textStrong: Color,
    private val textSecondary: Color,
    private val tokens: SleepTokens
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The click lambdas are remembered with the callback and item as keys. The same instance
        // is reused until either changes, and each one forwards item.audioId. The current-row
        // accent is contentOnMedia at 0.9 alpha.
        StoryTrackRow(
            index = item.index,
            title = item.title,
            durationText = item.durationText,
            onClick = remember(onTrackClick, item) {
                { onTrackClick(item.audioId) }
            },
            onPlayPauseClick = remember(onTrackPlayPauseClick, item) {
                { onTrackPlayPauseClick(item.audioId) }
            },
            isCurrent = isCurrent,
            isCurrentPlaying = isPlaying,
            isLocked = item.isLockedForUser(),
            pageHPadding = pageHPadding,
            rowHeight = StoryDetailSpec.trackRowHeight,
            rowVerticalPadding = StoryDetailSpec.trackRowVerticalPadding,
            sessionSurfaceSoft = surfaceSoft,
            sessionTextStrong = textStrong,
            sessionTextSecondary = textSecondary,
            sessionCurrentAccent = tokens.contentOnMedia.copy(alpha = 0.9f)
        )
    }
}
