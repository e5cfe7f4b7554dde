/*
 * Adapts one StoryTrackUi into a StoryTrackRow, binding the two id-taking callbacks to the track's
 * audioId and passing playback flags, colors and StoryDetailSpec sizes straight through.
 */
package com.jalvirix.rumian.feature.story

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.jalvirix.rumian.core.ui.theme.SleepTokens

@Composable
internal fun StoryTrackSurfaceContent(
    item: StoryTrackUi,
    onTrackClick: (Long) -> Unit,
    onTrackPlayPauseClick: (Long) -> Unit,
    isActive: Boolean,
    isPlaying: Boolean,
    pageHPadding: Dp,
    surfaceSoft: Color,
    textStrong: Color,
    textSecondary: Color,
    tokens: SleepTokens
) {
    // Each click lambda is remembered with its callback and item as keys, so it is reused across
    // recompositions and rebuilt for a new audioId when either key changes; the icon tint is the
    // media content color at 0.9 alpha.
    StoryTrackRow(
        index = item.index,
        title = item.title,
        subtitle = item.durationText,
        onClick = remember(onTrackClick, item) {
            { onTrackClick(item.audioId) }
        },
        onActionClick = remember(onTrackPlayPauseClick, item) {
            { onTrackPlayPauseClick(item.audioId) }
        },
        isCurrent = isActive,
        isPlaying = isPlaying,
        isVipLocked = item.isLockedForUser,
        horizontalPadding = pageHPadding,
        rowHeight = StoryDetailSpec.trackRowHeight,
        verticalPadding = StoryDetailSpec.trackRowVerticalPadding,
        actionContainerColor = surfaceSoft,
        titleColor = textStrong,
        secondaryColor = textSecondary,
        iconTint = tokens.contentOnMedia.copy(alpha = 0.9f)
    )
}
