/*
 * Draws a full-width linear progress bar under the content above it, in the theme primary colour
 * over a faint track. Its AnimatedVisibilityScope receiver means it can only be called inside an
 * animated visibility content block.
 */
package com.jalvirix.rumian.feature.playlist.detail

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jalvirix.rumian.core.ui.theme.SleepSpacing
import com.jalvirix.rumian.core.ui.theme.SleepTokens

/** 添加到歌单进行中时显示的线性进度条。 */
@Composable
internal fun AnimatedVisibilityScope.PlaylistDetailAddToPlaylistProgressContent(
    spacing: SleepSpacing,
    tokens: SleepTokens
) {
    // No progress value is passed, so the bar is indeterminate; spacing.md sets the top gap, and
    // the track is primary at 12% alpha.
    LinearProgressIndicator(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = spacing.md),
        color = tokens.primary,
        trackColor = tokens.primary.copy(alpha = 0.12f)
    )
}
