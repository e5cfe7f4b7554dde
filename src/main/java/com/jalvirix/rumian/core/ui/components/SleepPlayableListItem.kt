/*
 * Renders a numbered, tappable row for a playable sleep item: a title, then either a wrapping
 * group of sound chips or a one-line subtitle, then an optional status indicator and
 * caller-supplied trailing content. SleepPlayableListItem lays out the row and decides the
 * highlight colour. The private trailing indicator chooses between loading dots and playing bars.
 * SleepSoundChipGroup flows chips that each render through SleepSoundChip. Spacing, sizes and
 * radii are read from the Sleep theme composition locals rather than passed in.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow

import com.jalvirix.rumian.core.ui.theme.decodeIconfontCode
import com.jalvirix.rumian.core.ui.theme.LocalIconFontFamily
import com.jalvirix.rumian.core.ui.theme.LocalSleepComponentSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepIconSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

@Composable
fun SleepPlayableListItem(
    index: Int,
    title: String,
    subtitle: String,
    soundChips: List<SleepSoundChipData>,
    isActive: Boolean,
    isLoading: Boolean,
    isPlaying: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: SleepPlayableListItemColors = SleepPlayableListItemDefaults.colors(),
    showIndicator: Boolean = false,
    trailing: @Composable (RowScope.() -> Unit)? = null,
) {
    val spacing = LocalSleepSpacing.current
    val iconSizes = LocalSleepIconSizes.current
    val componentSizes = LocalSleepComponentSizes.current
    // Loading counts as highlighted, so a row whose audio is still being prepared already looks
    // active: isActive=false with isLoading=true still paints the index, title and subtitle in
    // colors.active.
    val highlighted = isActive || isLoading
    // Passing enabled = !isLoading turns clicks off while loading, so repeated taps cannot call
    // onClick again until isLoading becomes false.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .sleepNoRippleClickable(enabled = !isLoading, onClick = onClick)
                .padding(vertical = spacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The index box has a fixed width (prominent icon size) and height (large icon container),
        // so indexes with different digit counts stay centred in the same column across rows.
        Box(modifier = Modifier.width(iconSizes.prominent).height(componentSizes.largeIconContainer), contentAlignment = Alignment.Center) {
            Text(
                text = "$index",
                style = MaterialTheme.typography.bodyLarge,
                color = if (highlighted) colors.active else colors.index,
            )
        }
        // weight(1f) gives this column only the space left after the index box and trailing
        // content, which is what lets the one-line title ellipsize instead of pushing the
        // indicator off the row.
        Column(modifier = Modifier.weight(1f).padding(start = spacing.md)) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall,
                color = if (highlighted) colors.active else colors.title,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Chips take precedence, so a non-empty chip list hides the subtitle entirely. A blank
            // subtitle with no chips leaves only the title. Chip colours do not change with
            // highlighting.
            if (soundChips.isNotEmpty()) {
                SleepSoundChipGroup(
                    chips = soundChips,
                    modifier = Modifier.padding(top = spacing.xxs),
                    containerColor = colors.chipContainer,
                    contentColor = colors.chipContent,
                )
            } else if (subtitle.isNotBlank()) {
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(top = spacing.xxs),
                    color = if (highlighted) colors.active else colors.subtitle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Composes nothing unless showIndicator, isLoading or isPlaying is true.
        SleepPlayableTrailingIndicator(
            isLoading = isLoading,
            isPlaying = isPlaying,
            color = colors.indicator,
            showIndicator = showIndicator,
        )
        // Invoked with the Row scope as receiver, so caller content can use RowScope modifiers
        // such as weight or align.
        trailing?.invoke(this)
    }
}

/**
 * Loading wins over playing, so with both true only the dots show. With showIndicator true and
 * neither state set, an empty fixed-size box still reserves the slot, keeping trailing widths
 * equal across rows.
 */
@Composable
private fun RowScope.SleepPlayableTrailingIndicator(
    isLoading: Boolean,
    isPlaying: Boolean,
    color: Color,
    showIndicator: Boolean,
) {
    // Returning before the spacer means no gap is added when nothing would be drawn.
    if (!showIndicator && !isLoading && !isPlaying) return
    val spacing = LocalSleepSpacing.current
    val iconSizes = LocalSleepIconSizes.current
    Spacer(modifier = Modifier.width(spacing.md))
    Box(
        modifier = Modifier.width(iconSizes.prominent).height(iconSizes.standard),
        contentAlignment = Alignment.Center,
    ) {
        if (isLoading) {
            LoadingIndicator(
                color = color,
                dotSize = SleepPlayableListItemSpecs.LoadingDotSize,
                spacing = SleepPlayableListItemSpecs.LoadingDotSpacing,
            )
        } else if (isPlaying) {
            PlayingBarsIndicator(
                color = color,
                modifier = Modifier.width(iconSizes.compact).height(iconSizes.compact),
            )
        }
    }
}

/**
 * FlowRow moves chips onto new lines when they exceed the available width, using the same sm gap
 * between chips and between lines.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SleepSoundChipGroup(
    chips: List<SleepSoundChipData>,
    modifier: Modifier = Modifier,
    containerColor: Color = LocalSleepTokens.current.textWeak.copy(alpha = 0.08f),
    contentColor: Color = LocalSleepTokens.current.textWeak,
) {
    val spacing = LocalSleepSpacing.current
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(spacing.sm),
        verticalArrangement = Arrangement.spacedBy(spacing.sm),
    ) {
        chips.forEach { chip ->
            SleepSoundChip(chip = chip, containerColor = containerColor, contentColor = contentColor)
        }
    }
}

@Composable
fun SleepSoundChip(
    chip: SleepSoundChipData,
    modifier: Modifier = Modifier,
    containerColor: Color = LocalSleepTokens.current.textWeak.copy(alpha = 0.08f),
    contentColor: Color = LocalSleepTokens.current.textWeak,
) {
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    val fontFamily = LocalIconFontFamily.current
    val iconCode = chip.iconCode
    // Keyed on iconCode, so decoding reruns only when the code changes. A null code is decoded as
    // an empty string, and any blank result falls back to the note glyph.
    val iconText = remember(iconCode) {
        decodeIconfontCode(iconCode.orEmpty()).ifBlank { "♪" }
    }
    Row(
        modifier =
            modifier
                .clip(RoundedCornerShape(radii.xs))
                .background(containerColor)
                .padding(horizontal = spacing.sm, vertical = spacing.xs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(spacing.xs),
    ) {
        // When LocalIconFontFamily provides no family, the note glyph is shown in the default font
        // instead of the decoded text.
        Text(
            text = if (fontFamily != null) iconText else "♪",
            style = MaterialTheme.typography.bodySmall.copy(fontFamily = fontFamily ?: FontFamily.Default),
            color = contentColor,
            maxLines = 1,
        )
        // The name stays on one line and ellipsizes. Otherwise the chip grows with the name, and
        // FlowRow moves a chip that is too wide onto a new line.
        Text(
            text = chip.name,
            style = MaterialTheme.typography.bodySmall,
            color = contentColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
