/*
 * Draws placeholder layouts for loading screens. rememberSkeletonBrush builds one shimmer brush
 * held in state. Each public layout composable below creates one such brush and passes it to every
 * SkeletonBlock it lays out, so all blocks of one placeholder follow a single animation clock. The
 * brush state is read only while SkeletonBlock draws, so each animation frame redraws the blocks
 * without recomposing the layouts. Unspecified colors fall back to faint tints of the theme's
 * textStrong token, and count, column and ratio parameters are coerced into usable ranges before
 * they drive repeat, chunked or aspectRatio. Variation between rows comes from fixed width
 * fractions chosen by the index modulo small numbers, so the pattern stays the same across
 * recompositions.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import kotlin.math.max

/**
 * Returns a wrapper around a derived Brush state, which SkeletonBlock reads through its state
 * property. Base and highlight colors come from the theme when left Unspecified. The sweep lasts
 * durationMillis, but never less than 600 ms.
 */
@Composable
fun rememberSkeletonBrush(
    baseColor: Color = Color.Unspecified,
    highlightColor: Color = Color.Unspecified,
    animated: Boolean = true,
    durationMillis: Int = 1_250,
): SkeletonBrush {
    // Color.Unspecified serves as the marker for "use the theme". The highlight alpha of 0.13 sits
    // just above the base alpha of 0.07, so the band shows as a soft sheen of the same textStrong
    // color.
    val tokens = LocalSleepTokens.current
    val resolvedBase = if (baseColor == Color.Unspecified) {
        tokens.textStrong.copy(alpha = 0.07f)
    } else {
        baseColor
    }
    val resolvedHighlight = if (highlightColor == Color.Unspecified) {
        tokens.textStrong.copy(alpha = 0.13f)
    } else {
        highlightColor
    }
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    // The screen width in pixels sets the sweep distance. The floor of 1 keeps the travel math
    // positive if the configuration reports a width of zero.
    val width = with(density) { configuration.screenWidthDp.dp.toPx() }.coerceAtLeast(1f)

    // In animated mode this yields a State that runs linearly from 0 to 1 and then restarts. Both
    // ends place the band fully outside the drawn area, so the jump back to 0 cannot be seen. A
    // request for 400 ms becomes 600 ms.
    val progress = if (animated) {
        val transition = rememberInfiniteTransition(label = "skeletonTransition")
        transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(
                    durationMillis = durationMillis.coerceAtLeast(600),
                    easing = LinearEasing,
                ),
                repeatMode = RepeatMode.Restart,
            ),
            label = "skeletonProgress",
        )
    } else {
        // Static mode still returns a State, so the remember keys and derivedStateOf below get the
        // same type. Its value stays 0 and is never read on this path.
        remember { mutableStateOf(0f) }
    }
    // The keys include the progress State object itself, not its value. The derived state is
    // therefore rebuilt only when the colors, the mode, the width or the State instance change;
    // changes in value from frame to frame reach the brush through derivedStateOf instead.
    val brush = remember(resolvedBase, resolvedHighlight, animated, width, progress) {
        // derivedStateOf defers reading progress.value to whoever reads this state. SkeletonBlock
        // reads it while drawing, so each frame invalidates drawing rather than this composable.
        derivedStateOf {
            if (!animated) {
                // Two identical stops give a flat fill in the base color.
                Brush.linearGradient(listOf(resolvedBase, resolvedBase))
            } else {
                // The highlight band sweeps from fully off-screen left to fully off-screen right.
                val bandWidth = max(width * 0.56f, 320f)
                // Worked example: on a screen 1080 px wide, bandWidth = max(604.8, 320) = 604.8
                // and the centre travels 1080 + 1209.6 = 2289.6 px. At progress 0.5, start =
                // -604.8 + 1144.8 = 540, which is the screen midpoint.
                val start = -bandWidth + (width + bandWidth * 2f) * progress.value
                // The gradient runs from half a band before start to half a band after it, with
                // the highlight in the middle. Under the default clamp tile mode, everything
                // outside that span takes the base color. The offsets are in each block's own
                // drawing coordinates, because SkeletonBlock paints the brush over its local
                // rectangle.
                Brush.linearGradient(
                    colors = listOf(resolvedBase, resolvedHighlight, resolvedBase),
                    start = Offset(start - bandWidth / 2f, 0f),
                    end = Offset(start + bandWidth / 2f, 0f),
                )
            }
        }
    }
    // The wrapper is remembered per brush state, so recompositions return the same instance while
    // the keys above hold.
    return remember(brush) { SkeletonBrush(brush) }
}

/**
 * The block is clipped to the shape first, so the rectangle painted behind it is cut to the
 * rounded or circular outline. The brush state is read inside onDrawBehind, so each shimmer frame
 * only triggers a redraw. The modifier has no default and is where every caller sets the block's
 * size.
 */
@Composable
fun SkeletonBlock(
    modifier: Modifier,
    shape: Shape = RoundedCornerShape(10.dp),
    brush: SkeletonBrush = rememberSkeletonBrush(),
) {
    Box(modifier = modifier.clip(shape).drawWithCache { onDrawBehind { drawRect(brush.state.value) } })
}

/**
 * Lays out groups of three parts: a heading row (a title bar with a small circle at the end), an
 * optional subtitle bar, and a horizontal row of itemsPerGroup square cards, each with two text
 * bars.
 */
@Composable
fun RecommendSkeleton(
    modifier: Modifier = Modifier,
    groups: Int = 2,
    itemsPerGroup: Int = 3,
    sidePadding: Dp = 24.dp,
    groupSpacing: Dp = 30.dp,
    itemSpacing: Dp = 15.dp,
    withSubtitle: Boolean = false,
    baseColor: Color = Color.Unspecified,
    highlightColor: Color = Color.Unspecified,
    animated: Boolean = true,
) {
    val configuration = LocalConfiguration.current
    // Card width aims at a little under half of the usable width and is then clamped. At 411 dp,
    // (411 - 48 - 15) / 2.06 ≈ 168.9, which becomes 166 dp. At 360 dp, 297 / 2.06 ≈ 144.2, which
    // becomes 150 dp.
    val cardWidth = (
        (configuration.screenWidthDp.dp - sidePadding * 2f - itemSpacing) / 2.06f
    ).coerceIn(150.dp, 166.dp)
    // One brush for the whole section keeps every block shimmering in step.
    val brush = rememberSkeletonBrush(
        baseColor = baseColor,
        highlightColor = highlightColor,
        animated = animated,
    )

    Column(modifier = modifier.fillMaxWidth()) {
        // A negative group count is treated as zero, which draws nothing.
        repeat(groups.coerceAtLeast(0)) { group ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = sidePadding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The heading width alternates between 128 dp for even groups and 104 dp for odd
                // groups.
                SkeletonBlock(
                    modifier = Modifier
                        .width(if (group % 2 == 0) 128.dp else 104.dp)
                        .height(26.dp),
                    shape = RoundedCornerShape(8.dp),
                    brush = brush,
                )
                // The weighted spacer takes up the leftover width, which pushes the circle to the
                // end of the row.
                Spacer(Modifier.weight(1f))
                SkeletonBlock(
                    modifier = Modifier.size(20.dp),
                    shape = CircleShape,
                    brush = brush,
                )
            }
            if (withSubtitle) {
                Spacer(Modifier.height(5.dp))
                // The padding sits outside the width, and the clip and drawing are appended after
                // both. The drawn bar therefore keeps its full 168 or 136 dp and is only shifted
                // in by sidePadding, which lines it up with the heading row.
                SkeletonBlock(
                    modifier = Modifier
                        .padding(horizontal = sidePadding)
                        .width(if (group % 2 == 0) 168.dp else 136.dp)
                        .height(12.dp),
                    shape = RoundedCornerShape(5.dp),
                    brush = brush,
                )
            }
            Spacer(Modifier.height(12.dp))
            // This row has start padding only, so the card row stays open at its end.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = sidePadding),
                horizontalArrangement = Arrangement.spacedBy(itemSpacing),
            ) {
                // The title fraction alternates on group + item, so neighbouring cards and groups
                // differ: group 0 item 1 gets 0.61, while group 1 item 1 gets 0.76. The lower bar
                // alternates on item alone.
                repeat(itemsPerGroup.coerceAtLeast(0)) { item ->
                    Column(modifier = Modifier.width(cardWidth)) {
                        SkeletonBlock(
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(1f),
                            shape = RoundedCornerShape(16.dp),
                            brush = brush,
                        )
                        Spacer(Modifier.height(9.dp))
                        SkeletonBlock(
                            modifier = Modifier
                                .fillMaxWidth(if ((group + item) % 2 == 0) 0.76f else 0.61f)
                                .height(16.dp),
                            shape = RoundedCornerShape(6.dp),
                            brush = brush,
                        )
                        Spacer(Modifier.height(4.dp))
                        SkeletonBlock(
                            modifier = Modifier
                                .fillMaxWidth(if (item % 2 == 0) 0.52f else 0.4f)
                                .height(12.dp),
                            shape = RoundedCornerShape(5.dp),
                            brush = brush,
                        )
                    }
                }
            }
            // The last group gets no gap after it. When groups is 0 or less, the loop body never
            // runs, so this check is never reached.
            if (group != groups - 1) {
                Spacer(Modifier.height(groupSpacing))
            }
        }
    }
}

/**
 * Draws rows made of a leading small block, a title bar, then either a pair of chips or a thin
 * line, with an optional pill at the end. By default the list reserves 132 dp of bottom padding.
 */
@Composable
fun PlayableListSkeleton(
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(start = 22.dp, top = 8.dp, end = 22.dp, bottom = 132.dp),
    count: Int = 8,
    rowVerticalPadding: Dp = 15.dp,
    leadingWidth: Dp = 28.dp,
    textStartPadding: Dp = 10.dp,
    titleSpacing: Dp = 2.dp,
    showSubtitle: Boolean = true,
    showTrailingPill: Boolean = false,
    pillWidth: Dp = 28.dp,
    baseColor: Color = Color.Unspecified,
    highlightColor: Color = Color.Unspecified,
    animated: Boolean = true,
) {
    val brush = rememberSkeletonBrush(baseColor, highlightColor, animated)
    Column(modifier = modifier
        .fillMaxSize()
        .padding(values)) {
        repeat(count.coerceAtLeast(0)) { index ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = rowVerticalPadding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The fixed 48 dp box gives every row at least 48 dp of content height and keeps
                // the leading block centred.
                Box(
                    modifier = Modifier.width(leadingWidth).height(48.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The leading block widens from 11 dp to 18 dp from the tenth row (index 9)
                    // onward.
                    SkeletonBlock(
                        modifier = Modifier
                            .width(if (index >= 9) 18.dp else 11.dp)
                            .height(16.dp),
                        shape = RoundedCornerShape(5.dp),
                        brush = brush,
                    )
                }
                Column(modifier = Modifier
                    .weight(1f)
                    .padding(start = textStartPadding)) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(28.dp),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // The title width cycles through four fractions by index % 4, so rows 0 to
                        // 4 get 0.72, 0.58, 0.81, 0.64 and 0.72.
                        SkeletonBlock(
                            modifier = Modifier
                                .fillMaxWidth(
                                    fraction = when (index % 4) {
                                        0 -> 0.72f
                                        1 -> 0.58f
                                        2 -> 0.81f
                                        else -> 0.64f
                                    },
                                )
                                .height(16.dp),
                            shape = RoundedCornerShape(6.dp),
                            brush = brush,
                        )
                    }
                    Spacer(Modifier.height(titleSpacing))
                    // Chips appear on rows 0, 3, 6 and so on. Every other case takes the else
                    // branch, including when showSubtitle is false, so each row draws some second
                    // line.
                    if (showSubtitle && index % 3 == 0) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The arguments are positional, in the order modifier, shape, brush.
                            SkeletonBlock(
                                Modifier
                                    .width(58.dp)
                                    .height(22.dp),
                                RoundedCornerShape(6.dp),
                                brush
                            )
                            // On chip rows, the second chip is 72 dp on even indices (0, 6) and 52
                            // dp on odd ones (3, 9).
                            SkeletonBlock(
                                Modifier
                                    .width(if (index % 2 == 0) 72.dp else 52.dp)
                                    .height(22.dp),
                                RoundedCornerShape(6.dp),
                                brush
                            )
                        }
                    } else {
                        SkeletonBlock(
                            modifier = Modifier
                                .fillMaxWidth(if (index % 2 == 0) 0.42f else 0.56f)
                                .height(13.dp),
                            shape = RoundedCornerShape(5.dp),
                            brush = brush,
                        )
                    }
                }
                if (showTrailingPill) {
                    Spacer(Modifier.width(12.dp))
                    // A 999 dp corner exceeds half of the 18 dp height. RoundedCornerShape scales
                    // corners down to fit, which gives a fully rounded capsule.
                    SkeletonBlock(
                        modifier = Modifier.width(pillWidth).height(18.dp),
                        shape = RoundedCornerShape(999.dp),
                        brush = brush,
                    )
                }
            }
        }
    }
}

/**
 * Draws a grid of itemCount cells split into rows of columns cells. Each cell is a cover with the
 * given aspect ratio, an optional title bar, and a subtitle bar that appears only under a title.
 */
@Composable
fun CardGridSkeleton(
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(
        start = 22.dp,
        top = 16.dp,
        end = 22.dp,
        bottom = 32.dp,
    ),
    itemCount: Int = 6,
    columns: Int = 2,
    horizontalSpacing: Dp = 16.dp,
    verticalSpacing: Dp = 24.dp,
    cornerRadius: Dp = 14.dp,
    cellAspectRatio: Float = 1f,
    showTitle: Boolean = true,
    showSubtitle: Boolean = true,
    titleTopSpacing: Dp = 8.dp,
    titleHeight: Dp = 16.dp,
    subtitleTopSpacing: Dp = 5.dp,
    subtitleHeight: Dp = 12.dp,
    baseColor: Color = Color.Unspecified,
    highlightColor: Color = Color.Unspecified,
    animated: Boolean = true,
) {
    // A column count of 0 or less becomes 1, because chunked rejects any size below 1.
    val safeColumns = columns.coerceAtLeast(1)
    // aspectRatio requires a positive ratio. Zero, negative and NaN values all fail the > 0 test
    // and fall back to 1.
    val safeAspectRatio = cellAspectRatio.takeIf { it > 0f } ?: 1f
    val brush = rememberSkeletonBrush(
        baseColor = baseColor,
        highlightColor = highlightColor,
        animated = animated,
    )
    // Example: 5 items in 2 columns give [[0, 1], [2, 3], [4]]. An itemCount of 0 or less gives no
    // rows.
    val rows = remember(itemCount, safeColumns) {
        (0 until itemCount.coerceAtLeast(0)).chunked(safeColumns)
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(values),
        verticalArrangement = Arrangement.spacedBy(verticalSpacing),
    ) {
        rows.forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(horizontalSpacing),
                verticalAlignment = Alignment.Top,
            ) {
                rowItems.forEach { item ->
                    Column(modifier = Modifier.weight(1f)) {
                        SkeletonBlock(
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(safeAspectRatio),
                            shape = RoundedCornerShape(cornerRadius),
                            brush = brush,
                        )
                        if (showTitle) {
                            Spacer(Modifier.height(titleTopSpacing))
                            SkeletonBlock(
                                modifier = Modifier
                                    .fillMaxWidth(
                                        fraction = when (item % 2) {
                                            0 -> 0.74f
                                            else -> 0.58f
                                        },
                                    )
                                    .height(titleHeight),
                                shape = RoundedCornerShape(6.dp),
                                brush = brush,
                            )
                            if (showSubtitle) {
                                Spacer(Modifier.height(subtitleTopSpacing))
                                SkeletonBlock(
                                    modifier = Modifier
                                        .fillMaxWidth(
                                            fraction = when (item % 3) {
                                                0 -> 0.52f
                                                else -> 0.4f
                                            },
                                        )
                                        .height(subtitleHeight),
                                    shape = RoundedCornerShape(5.dp),
                                    brush = brush,
                                )
                            }
                        }
                    }
                }
                // A short last row gets one weighted spacer per missing cell, and spacedBy puts
                // gaps around those spacers too. Cells in that row therefore keep the same width
                // as in full rows: with 5 items in 2 columns, item 4 stays at half width beside
                // one spacer.
                repeat(safeColumns - rowItems.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Uses the same chunked row grid as CardGridSkeleton, but every cell has a fixed cellHeight and
 * holds a centred square icon plus one label bar. The defaults give 12 cells in 3 rows of 4.
 */
@Composable
fun CompactIconGridSkeleton(
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(16.dp, 20.dp, 16.dp, 16.dp),
    count: Int = 12,
    columns: Int = 4,
    horizontalSpacing: Dp = 16.dp,
    verticalSpacing: Dp = 16.dp,
    iconSize: Dp = 48.dp,
    cellHeight: Dp = 80.dp,
    baseColor: Color = Color.Unspecified,
    highlightColor: Color = Color.Unspecified,
    animated: Boolean = true,
) {
    val safeColumns = columns.coerceAtLeast(1)
    val brush = rememberSkeletonBrush(baseColor, highlightColor, animated)
    // The rows are recomputed only when count or the column count changes.
    val rows = remember(count, safeColumns) {
        (0 until count.coerceAtLeast(0)).chunked(safeColumns)
    }
    Column(
        modifier = modifier.fillMaxSize().padding(values),
        verticalArrangement = Arrangement.spacedBy(verticalSpacing),
    ) {
        rows.forEach { items ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(horizontalSpacing),
                verticalAlignment = Alignment.Top,
            ) {
                items.forEach { item ->
                    Column(
                        modifier = Modifier.weight(1f).height(cellHeight),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        SkeletonBlock(
                            modifier = Modifier.size(iconSize),
                            shape = RoundedCornerShape(18.dp),
                            brush = brush,
                        )
                        Spacer(Modifier.height(7.dp))
                        SkeletonBlock(
                            modifier = Modifier
                                .fillMaxWidth(if (item % 2 == 0) 0.72f else 0.58f)
                                .height(13.dp),
                            shape = RoundedCornerShape(5.dp),
                            brush = brush,
                        )
                    }
                }
                // Filler spacers keep the cells of a short last row at full column width.
                repeat(safeColumns - items.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * Draws rows of a square cover beside two stacked text bars, spaced by itemSpacing, with an
 * optional small block at the end.
 */
@Composable
fun PlaylistListSkeleton(
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(start = 24.dp, top = 8.dp, end = 20.dp, bottom = 32.dp),
    count: Int = 5,
    coverSize: Dp = 70.dp,
    coverCorner: Dp = 12.dp,
    itemSpacing: Dp = 34.dp,
    rowVerticalPadding: Dp = 0.dp,
    textSpacing: Dp = 20.dp,
    titleHeight: Dp = 21.dp,
    subtitleHeight: Dp = 14.dp,
    titleSubtitleSpacing: Dp = 10.dp,
    showPill: Boolean = false,
    baseColor: Color = Color.Unspecified,
    highlightColor: Color = Color.Unspecified,
    animated: Boolean = true,
) {
    val brush = rememberSkeletonBrush(baseColor, highlightColor, animated)
    Column(
        modifier = modifier.fillMaxSize().padding(values),
        verticalArrangement = Arrangement.spacedBy(itemSpacing),
    ) {
        repeat(count.coerceAtLeast(0)) { index ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = rowVerticalPadding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SkeletonBlock(
                    modifier = Modifier.size(coverSize),
                    shape = RoundedCornerShape(coverCorner),
                    brush = brush,
                )
                Spacer(Modifier.width(textSpacing))
                // The text column is as tall as the cover and centres its bars. With the defaults,
                // the 21 + 10 + 14 = 45 dp stack sits centred against the 70 dp cover.
                Column(
                    modifier = Modifier.weight(1f).height(coverSize),
                    verticalArrangement = Arrangement.Center,
                ) {
                    // The title width alternates between 0.66 and 0.52 by row parity.
                    SkeletonBlock(
                        modifier = Modifier
                            .fillMaxWidth(if (index % 2 == 0) 0.66f else 0.52f)
                            .height(titleHeight),
                        shape = RoundedCornerShape(7.dp),
                        brush = brush,
                    )
                    Spacer(Modifier.height(titleSubtitleSpacing))
                    // The subtitle is wider (0.44) on rows 0, 3, 6 and so on.
                    SkeletonBlock(
                        modifier = Modifier
                            .fillMaxWidth(if (index % 3 == 0) 0.44f else 0.34f)
                            .height(subtitleHeight),
                        shape = RoundedCornerShape(5.dp),
                        brush = brush,
                    )
                }
                if (showPill) {
                    Spacer(Modifier.width(12.dp))
                    SkeletonBlock(
                        modifier = Modifier.width(30.dp).height(15.dp),
                        shape = RoundedCornerShape(5.dp),
                        brush = brush,
                    )
                }
            }
        }
    }
}

/**
 * Draws a stack of rounded cards, each with a header row and four label and value rows. The card
 * fill defaults to the theme's surface0 token.
 */
@Composable
fun OrderListSkeleton(
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(16.dp, 8.dp, 16.dp, 28.dp),
    count: Int = 4,
    cardColor: Color = Color.Unspecified,
    baseColor: Color = Color.Unspecified,
    highlightColor: Color = Color.Unspecified,
    animated: Boolean = true,
) {
    val tokens = LocalSleepTokens.current
    val resolvedCardColor = if (cardColor == Color.Unspecified) tokens.surface0 else cardColor
    val brush = rememberSkeletonBrush(baseColor, highlightColor, animated)
    Column(
        modifier = modifier.fillMaxSize().padding(values),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        repeat(count.coerceAtLeast(0)) { index ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(22.dp))
                    .background(resolvedCardColor)
                    .padding(horizontal = 20.dp, vertical = 22.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SkeletonBlock(
                        modifier = Modifier.fillMaxWidth(if (index % 2 == 0) 0.48f else 0.38f).height(17.dp),
                        shape = RoundedCornerShape(6.dp),
                        brush = brush,
                    )
                    // The weighted spacer pushes the shorter block to the end of the header row.
                    Spacer(Modifier.weight(1f))
                    SkeletonBlock(
                        modifier = Modifier.width(if (index % 2 == 0) 54.dp else 42.dp).height(15.dp),
                        shape = RoundedCornerShape(5.dp),
                        brush = brush,
                    )
                }
                // The first info row has a 24 dp top gap that separates it from the header, while
                // the others use 18 dp. Value widths vary by card parity and by every third card.
                OrderInfoSkeletonRow(brush, 24.dp, if (index % 2 == 0) 0.48f else 0.4f)
                OrderInfoSkeletonRow(brush, 18.dp, 0.44f)
                OrderInfoSkeletonRow(brush, 18.dp, if (index % 3 == 0) 0.32f else 0.24f)
                OrderInfoSkeletonRow(brush, 18.dp, 0.58f)
            }
        }
    }
}

/**
 * Draws a fixed 58 dp label bar, a 12 dp gap and a value bar. Row measures its unweighted children
 * in order against the space still free, so the fraction applies to what is left after the label
 * and the gap: in a row 300 dp wide, 0.58 of 230 dp is about 133 dp.
 */
@Composable
private fun OrderInfoSkeletonRow(
    brush: SkeletonBrush,
    topPadding: Dp,
    valueFraction: Float,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = topPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SkeletonBlock(Modifier.width(58.dp).height(14.dp), RoundedCornerShape(5.dp), brush)
        Spacer(Modifier.width(12.dp))
        SkeletonBlock(
            modifier = Modifier.fillMaxWidth(valueFraction.coerceIn(0.1f, 1f)).height(14.dp),
            shape = RoundedCornerShape(5.dp),
            brush = brush,
        )
    }
}
