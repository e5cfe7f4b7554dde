/*
 * Builds the collapsing header behaviour and info rows for a practice detail screen.
 * rememberPracticeDetailCollapseState turns the lazy list's scroll position into a 0-to-1
 * progress, measured against the top bar plus status bar height, and wraps it with the status bar
 * height in PracticeDetailCollapseState. PracticeDetailSystemBars takes that state and picks light
 * or dark status bar icons from its iconProgress, so the state must be created first and passed
 * in. The difficulty row and requirement block are stateless renderers driven by their arguments
 * and the theme's spacing and icon-size locals.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepIconSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

@Composable
fun rememberPracticeDetailCollapseState(
    listState: LazyListState,
    imageHeightOffset: Dp,
    fullTopBarHeight: Dp = 56.dp,
): PracticeDetailCollapseState {
    val density = LocalDensity.current
    // The status bar inset is converted to dp so it can be added to fullTopBarHeight in the same
    // unit.
    val statusBarHeight = with(density) { WindowInsets.statusBars.getTop(this).toDp() }
    // For example, a 56dp bar plus a 24dp status bar at density 2 gives a transition distance of
    // 160px.
    val transitionOffsetPx = with(density) { (fullTopBarHeight + statusBarHeight).toPx() }
    val imageHeightOffsetPx = with(density) { imageHeightOffset.toPx() }
    // Progress goes from 0 (expanded) to 1 (collapsed) as the item at index 1 scrolls under the top bar.
    val collapseProgress = remember(listState, transitionOffsetPx, imageHeightOffsetPx) {
        derivedStateOf {
            // Only the item at index 1 is measured; when it is not laid out, the result comes from
            // the first visible index instead.
            val imageItem = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == 1 }
            when {
                // The list is at the top and item 1 is not laid out yet, so the header counts as
                // fully expanded.
                imageItem == null && listState.firstVisibleItemIndex == 0 -> 0f
                // Item 1 has scrolled past entirely, so the header counts as fully collapsed.
                imageItem == null && listState.firstVisibleItemIndex > 1 -> 1f
                imageItem != null -> {
                    // Subtracting imageHeightOffsetPx shifts where collapsing begins. With an
                    // offset of 400px, an imageHeightOffset of 300px and a transition of 160px,
                    // the visible offset is 100px, so progress is (160 - 100) / 160 = 0.375.
                    val imageItemVisibleOffsetPx = imageItem.offset - imageHeightOffsetPx
                    if (imageItemVisibleOffsetPx >= transitionOffsetPx) {
                        // Until the adjusted offset reaches the transition line, the header stays
                        // expanded.
                        0f
                    } else {
                        ((transitionOffsetPx - imageItemVisibleOffsetPx) / transitionOffsetPx).coerceIn(0f, 1f)
                    }
                }
                else -> 0f
            }
        }
    }

    // A new wrapper is created only when the status bar height changes or the derived state object
    // is replaced, not on every scroll frame.
    return remember(statusBarHeight, collapseProgress) {
        PracticeDetailCollapseState(
            statusBarHeight,
            collapseProgress,
        )
    }
}

@Composable
fun PracticeDetailSystemBars(
    collapseState: PracticeDetailCollapseState,
    fullTopBarContainerColor: Color,
) {
    val tokens = LocalSleepTokens.current
    // Wrapping this in derivedStateOf means readers recompose only when the boolean flips, not on
    // every change in progress.
    val iconColorIsLight by remember(
        collapseState,
        tokens.textStrong,
        tokens.contentOnMedia,
    ) {
        derivedStateOf {
            // The colour blends from textStrong at progress 0 to contentOnMedia at progress 1, and
            // a luminance above 0.55 marks the icons as light.
            lerp(
                tokens.textStrong,
                tokens.contentOnMedia,
                collapseState.iconProgress,
            ).luminance() > 0.55f
        }
    }
    val fullSystemBarState = remember(
        fullTopBarContainerColor,
        iconColorIsLight,
    ) {
        SystemBarState.dynamicStatusIcons(
            fullTopBarContainerColor,
            iconColorIsLight,
        )
    }
    RememberSystemBarStyle(fullSystemBarState)
}

@Composable
fun PracticeDifficultyRow(
    difficulty: Int,
    contentColor: Color,
) {
    // Clamping means a difficulty of 0 still fills one star and a difficulty of 7 fills five.
    val filledDifficulty = difficulty.coerceIn(
        minimumValue = 1,
        maximumValue = 5,
    )
    val filledStarColor = Color(0xFFFFC973)
    // Empty stars are the content colour at 18% alpha, so they follow whatever background the row
    // sits on.
    val emptyStarColor = contentColor.copy(alpha = 0.18f)

    val spacing = LocalSleepSpacing.current
    val iconSizes = LocalSleepIconSizes.current

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = "难度",
            color = contentColor,
            style = MaterialTheme.typography.labelMedium,
        )
        
        Spacer(modifier = Modifier.width(spacing.sm))
        
        // Stars whose index is below the clamped value are filled, so a difficulty of 3 fills
        // indices 0, 1 and 2.
        repeat(5) { index ->
            AppIcon(
                resId = AppIcons.difficulty,
                contentDescription = null,
                size = iconSizes.small,
                tint = if (index < filledDifficulty) {
                    filledStarColor
                } else {
                    emptyStarColor
                },
            )
            // Spacing goes only between stars, never after the fifth.
            if (index < 4) {
                Spacer(modifier = Modifier.width(spacing.xxs))
            }
        }
    }
}

@Composable
fun PracticeRequirementInfoBlock(
    deviceRequirement: String,
    suitablePeople: String,
    contentColor: Color,
    modifier: Modifier = Modifier,
) {
    // Trimming makes whitespace-only text count as blank. When both texts are blank, nothing is
    // emitted at all.
    val deviceText = deviceRequirement.trim()
    val peopleText = suitablePeople.trim()
    if (deviceText.isBlank() && peopleText.isBlank()) return

    val spacing = LocalSleepSpacing.current

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (deviceText.isNotBlank()) {
            PracticeInfoRow(
                icon = AppIcons.equipment,
                text = deviceText,
                contentColor = contentColor,
            )
        }

        // The gap appears only when both rows are shown.
        if (deviceText.isNotBlank() && peopleText.isNotBlank()) {
            Spacer(modifier = Modifier.height(spacing.sm))
        }

        if (peopleText.isNotBlank()) {
            PracticeInfoRow(
                icon = AppIcons.suitable,
                text = peopleText,
                contentColor = contentColor,
            )
        }
    }
}

@Composable
private fun PracticeInfoRow(
    icon: Int,
    text: String,
    contentColor: Color,
) {
    val spacing = LocalSleepSpacing.current
    val iconSizes = LocalSleepIconSizes.current

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        AppIcon(
            resId = icon,
            contentDescription = null,
            size = iconSizes.list,
            tint = contentColor,
        )
        Spacer(modifier = Modifier.width(spacing.md))
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = contentColor,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}
