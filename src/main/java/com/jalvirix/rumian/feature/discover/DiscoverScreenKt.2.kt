package com.jalvirix.rumian.feature.discover

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import kotlin.math.abs
import kotlin.math.roundToInt

@Composable
fun CategoryText(
    text: String,
    selectedProgress: Float,
    palette: DiscoverPalette,
    onClick: () -> Unit
) {
    val tokens = LocalSleepTokens.current
    val unselectedColor = palette.title.copy(alpha = 0.45f)
    val selectedColor = tokens.onPrimary
    // Clamped because lerp extrapolates past the two colours for fractions outside 0..1.
    val textColor = lerpColor(unselectedColor, selectedColor, selectedProgress.coerceIn(0f, 1f))
    val interactionSource = remember { MutableInteractionSource() }

    Box(
        modifier = Modifier
            .defaultMinSize(minHeight = 44.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textColor,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontWeight = FontWeight.SemiBold
            ),
            maxLines = 1
        )
    }
}

@Composable
private fun WormTabBar(
    modifier: Modifier = Modifier,
    tabs: List<String>,
    pagerState: PagerState,
    selectedColor: Color,
    unselectedColor: Color,
    indicatorColor: Color,
    compact: Boolean = false,
    selectedTextScale: Float = 1f,
    onTabSelected: (Int) -> Unit
) {
    val density = LocalDensity.current
    val gap = 24.dp
    val dotSize = 4.dp
    val indicatorVerticalInset = 2.dp
    val tabMinHeight = 18.dp
    val indicatorHeight = 6.dp
    val indicatorHorizontalInset = 14.dp
    val currentOffset = abs(pagerState.currentPageOffsetFraction).coerceIn(0f, 1f)
    val tabMinHeightPx = with(density) { tabMinHeight.toPx() }
    val indicatorHorizontalInsetPx = with(density) { indicatorHorizontalInset.toPx() }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SubcomposeLayout(
            modifier = Modifier.wrapContentWidth()
        ) { constraints ->
            val itemConstraints = constraints.copy(minWidth = 0, minHeight = 0)
            val gapPx = with(density) { gap.toPx() }.roundToInt()
            // Continuous pager position, so text colour and size follow a drag between pages
            // instead of jumping when currentPage changes.
            val pageFloat = pagerState.currentPage + pagerState.currentPageOffsetFraction

            val textPlaceables = buildList(tabs.size) {
                tabs.forEachIndexed { index, item ->
                    val selectedProgress = tabProgress(pageFloat, index)
                    // Squared so colour and size only pick up close to the selected tab.
                    val textColor = lerpColor(
                        start = unselectedColor,
                        stop = selectedColor,
                        fraction = selectedProgress * selectedProgress
                    )
                    val baseFontSize = (if (compact) 18 else 22).sp
                    val textScale = lerp(
                        start = 1f,
                        stop = selectedTextScale,
                        fraction = selectedProgress * selectedProgress
                    )
                    // With compact false, a scale of 1.2 and progress 1, this gives 22 × 1.2 =
                    // 26.4 sp.
                    val fontSize = (baseFontSize.value * textScale).sp
                    add(
                        subcompose("tab_$index") {
                            Box(
                                modifier = Modifier
                                    .clickable(
                                        interactionSource = remember { MutableInteractionSource() },
                                        indication = null,
                                        onClick = { onTabSelected(index) }
                                    )
                                    .padding(vertical = if (compact) 4.dp else 8.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = item,
                                    color = textColor,
                                    style = MaterialTheme.typography.titleMedium.copy(
                                        fontWeight = FontWeight.SemiBold,
                                        fontSize = fontSize
                                    ),
                                    softWrap = false,
                                    maxLines = 1
                                )
                            }
                        }.first().measure(itemConstraints)
                    )
                }
            }

            // Each tab's centre x, taken before the gap is added. With widths 40 and 60 px and a
            // 24 px gap, the centres are 20 and 94 and xCursor ends at 148.
            val tabCenterXs = IntArray(textPlaceables.size)

            var xCursor = 0
            var rowHeight = 0
            textPlaceables.forEachIndexed { index, placeable ->
                tabCenterXs[index] = xCursor + (placeable.width / 2)
                xCursor += placeable.width + gapPx
                rowHeight = maxOf(rowHeight, placeable.height)
            }

            // Drops the trailing gap after the last tab, so the example row is 124 px wide. With
            // no tabs the width stays 0 instead of going negative.
            val wrappedWidth = if (textPlaceables.isEmpty()) {
                0
            } else {
                (xCursor - gapPx).coerceAtLeast(0)
            }
            val tabRowWidth = wrappedWidth
            val tabRowHeight = rowHeight

            layout(tabRowWidth, tabRowHeight) {
                textPlaceables.forEachIndexed { index, placeable ->
                    val textY = ((tabRowHeight - placeable.height) / 2)
                    placeable.placeRelative(
                        x = ((tabCenterXs[index]) - (placeable.width / 2)),
                        y = textY
                    )
                }
            }
        }
    }
}

/**
 * Gives 1 at the tab's own page and falls linearly to 0 one page away. For example, pageFloat 1.25
 * gives index 1 0.75, index 2 0.25 and index 0 0.
 */
fun tabProgress(pageFloat: Float, index: Int): Float {
    val offset = abs(pageFloat - index).coerceIn(0f, 1f)
    return 1f - offset
}

/**
 * Interpolates each channel linearly. The fraction is not clamped here, so callers keep it within
 * 0..1.
 */
private fun lerpColor(start: Color, stop: Color, fraction: Float): Color {
    return Color(
        red = lerp(start.red, stop.red, fraction),
        green = lerp(start.green, stop.green, fraction),
        blue = lerp(start.blue, stop.blue, fraction),
        alpha = lerp(start.alpha, stop.alpha, fraction)
    )
}
