/*
 * Builds the row used in playable lists: a cover, a text column that takes the spare width, and a
 * trailing action button. It also provides two small helpers: a sound-tag group that skips empty
 * lists and a clamped percentage badge. Colours, spacing, radii and icon sizes come from the Sleep
 * theme composition locals, so each piece follows the current theme. The exceptions are the badge
 * padding and the loading-dot sizes, which are fixed dp values.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.theme.LocalSleepIconSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

/**
 * Row of a playable list with a cover: the cover on the left, title (plus an optional suffix such
 * as a progress badge), subtitle and meta line in the middle, and one action button on the right.
 * The playing row's title takes the primary colour; while its action runs, the button shows the
 * loading dots and ignores taps.
 */
@Composable
fun PlayableListItem(
    title: String,
    subtitle: String,
    isPlaying: Boolean,
    isActionLoading: Boolean,
    leadingCover: @Composable () -> Unit,
    actionIcon: Int,
    actionContentDescription: String,
    onActionClick: () -> Unit,
    modifier: Modifier = Modifier,
    titleSuffix: (@Composable RowScope.() -> Unit)? = null,
    metaContent: (@Composable () -> Unit)? = null,
) {
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    val iconSizes = LocalSleepIconSizes.current
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = spacing.pageHorizontal, vertical = spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        leadingCover()
        // weight(1f) gives the text column all the width left after the cover, the playing bars
        // and the button, so long titles ellipsize instead of pushing the button off the row.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = spacing.md),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // fill = false lets the title shrink to fit and ellipsize while keeping the suffix
                // right after it, rather than pinned to the row's end.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f, fill = false),
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Medium),
                    color = if (isPlaying) tokens.primary else tokens.textStrong,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                titleSuffix?.invoke(this)
            }
            // A blank subtitle is skipped entirely, padding included, so the meta line moves up.
            if (subtitle.isNotBlank()) {
                Text(
                    text = subtitle,
                    modifier = Modifier.padding(top = spacing.xxs),
                    style = MaterialTheme.typography.bodySmall,
                    color = tokens.textWeak,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            if (metaContent != null) {
                // The Spacer adds a spacing.xs gap above the meta content and exists only when
                // meta content is given.
                Spacer(Modifier.padding(top = spacing.xs))
                metaContent()
            }
        }
        // The bars appear only on the playing row, in the primary colour, between the text column
        // and the action button.
        if (isPlaying) {
            PlayingBarsIndicator(
                color = tokens.primary,
                modifier = Modifier
                    .padding(start = spacing.sm)
                    .size(iconSizes.compact),
            )
        }
        // The button is disabled while loading, so repeated taps cannot start the action twice;
        // the loading dots replace the icon below.
        SleepIconButton(
            onClick = onActionClick,
            enabled = !isActionLoading,
        ) {
            if (isActionLoading) {
                LoadingIndicator(color = tokens.textWeak, dotSize = 5.dp, spacing = 3.dp)
            } else {
                AppIcon(
                    resId = actionIcon,
                    contentDescription = actionContentDescription,
                    size = iconSizes.list,
                    tint = tokens.textWeak,
                )
            }
        }
    }
}

/** Sound tags of a mix row; draws nothing when [tags] is empty. */
@Composable
fun PlayableListSoundTags(
    tags: List<SleepSoundChipData>,
    modifier: Modifier = Modifier,
) {
    // An empty list returns before the chip group is composed, so no empty group takes up space.
    if (tags.isEmpty()) return
    SleepSoundChipGroup(chips = tags, modifier = modifier)
}

/** Small "N%" badge showing how far a runtime item has been played. */
@Composable
fun RuntimeProgressBadge(
    percent: Int,
    color: Color,
    modifier: Modifier = Modifier,
) {
    // The badge corner radius comes from the theme's xs radius, and its background is the badge
    // colour at 12% alpha.
    val radii = LocalSleepRadii.current
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(radii.xs))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The value is clamped before display, e.g. 130 shows as 100% and -5 as 0%.
        Text(
            text = "${percent.coerceIn(0, 100)}%",
            style = MaterialTheme.typography.labelSmall,
            color = color,
            maxLines = 1,
        )
    }
}
