/*
 * Draws a horizontal row of pager tabs whose highlight pill and text colors follow the pager's
 * live scroll position. The pager's current page and offset fraction drive two things: a pill
 * whose position and width are blended between the current and neighbouring tab, and a per-tab
 * progress value that fades each label's color. The pill is computed from the LazyRow's measured
 * layout, so it only appears once the current tab is laid out and visible. When the settled page
 * changes, a coroutine scrolls the tab row so the selected tab sits near the center.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import kotlinx.coroutines.delay
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Callers must pass a non-empty titles list. With an empty list, lastIndex is -1 and coerceIn(0,
 * -1) throws. Tab clicks are only reported through onTabClick, so the caller must move the pager
 * for the selection to change.
 */
@Composable
fun SleepPagerCategoryTabs(
    titles: List<String>,
    pagerState: PagerState,
    onTabClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
    pillColor: Color? = null,
    selectedTextColor: Color? = null,
    unselectedTextColor: Color? = null,
) {
    val tokens = LocalSleepTokens.current
    val listState = rememberLazyListState()
    val density = LocalDensity.current
    val resolvedPillColor = pillColor ?: tokens.primary
    val resolvedSelectedColor = selectedTextColor ?: tokens.onPrimary
    val resolvedUnselectedColor = unselectedTextColor ?: tokens.textStrong.copy(alpha = 0.72f)
    val touchHeight = SleepPagerTabsSpecs.TouchHeight
    val pillHeight = SleepPagerTabsSpecs.PillHeight
    // Vertical offset that centers the shorter pill inside the taller touch row. It is rounded
    // once to whole pixels for the IntOffset below.
    val pillTopPx = with(density) { ((touchHeight - pillHeight) / 2).toPx().roundToInt() }

    val currentIndex = pagerState.currentPage.coerceIn(0, titles.lastIndex)
    val pageOffsetFraction = pagerState.currentPageOffsetFraction
    // The neighbour is picked by swipe direction and clamped at both ends. Example: currentPage 2
    // with offset -0.3 gives nextIndex 1 and fraction 0.3. At the last page with a positive
    // offset, nextIndex equals currentIndex, so the pill stays put.
    val nextIndex = (currentIndex + if (pageOffsetFraction >= 0f) 1 else -1).coerceIn(0, titles.lastIndex)
    val fraction = abs(pageOffsetFraction).coerceIn(0f, 1f)
    // Combines page and offset into one float so each label's progress updates smoothly during a
    // swipe. It only triggers recomposition when that sum changes.
    val pageFloat by remember {
        derivedStateOf { pagerState.currentPage + pagerState.currentPageOffsetFraction }
    }

    // Runs again on each settled page change. The centering is skipped while the user is dragging
    // the tab row, so it never fights a manual scroll.
    LaunchedEffect(currentIndex) {
        delay(30)
        if (!listState.isScrollInProgress) {
            listState.slowCenterToItem(currentIndex, durationMillis = 420)
        }
    }

    // Pill position and width in px, interpolated between the current and the next tab while swiping.
    val pillPx by remember(listState, currentIndex, nextIndex, fraction) {
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val viewportStart = layoutInfo.viewportStartOffset
            // Returns null when the current tab is scrolled out of view, and then no pill is
            // drawn.
            val currentItem = layoutInfo.visibleItemsInfo.firstOrNull { it.index == currentIndex }
                ?: return@derivedStateOf null
            val nextItem = layoutInfo.visibleItemsInfo.firstOrNull { it.index == nextIndex }
            val currentX = currentItem.offset - viewportStart
            val currentW = currentItem.size
            if (nextItem == null) {
                return@derivedStateOf SleepPillPx(x = currentX, w = currentW)
            }
            val nextX = nextItem.offset - viewportStart
            val nextW = nextItem.size
            // Example: currentX 200 and nextX 100 at fraction 0.3 give x = 170; widths 80 and 120
            // give w = 92.
            SleepPillPx(
                x = lerp(currentX.toFloat(), nextX.toFloat(), fraction).roundToInt(),
                w = lerp(currentW.toFloat(), nextW.toFloat(), fraction).roundToInt(),
            )
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = SleepPagerTabsSpecs.HorizontalPadding,
                top = 4.dp,
                end = SleepPagerTabsSpecs.HorizontalPadding,
                bottom = SleepPagerTabsSpecs.BottomPadding,
            ),
    ) {
        // Zero-width items are skipped so a degenerate pill is never drawn.
        val pill = pillPx?.takeIf { it.w > 0 }
        if (pill != null) {
            // Declared before the LazyRow so the Box draws it underneath the tab labels.
            Box(
                modifier = Modifier
                    .offset { IntOffset(pill.x, pillTopPx) }
                    .width(with(density) { pill.w.toDp() })
                    .height(pillHeight)
                    .background(resolvedPillColor, RoundedCornerShape(SleepPagerTabsSpecs.PillCorner)),
            )
        }

        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(touchHeight),
            state = listState,
            horizontalArrangement = Arrangement.spacedBy(SleepPagerTabsSpecs.ItemSpacing),
        ) {
            // The index is part of the key so duplicate titles still get unique keys.
            itemsIndexed(titles, key = { index, title -> "${index}_$title" }) { index, title ->
                val progress = sleepPagerTabProgress(pageFloat, index)
                SleepPagerCategoryTabText(
                    text = title,
                    progress = progress,
                    selectedColor = resolvedSelectedColor,
                    unselectedColor = resolvedUnselectedColor,
                    onClick = { onTabClick(index) },
                )
            }
        }
    }
}

@Composable
private fun SleepPagerCategoryTabText(
    text: String,
    progress: Float,
    selectedColor: Color,
    unselectedColor: Color,
    onClick: () -> Unit,
) {
    // Progress is clamped again before blending, so the color never goes past either end color.
    val textColor = sleepPagerLerpColor(unselectedColor, selectedColor, progress.coerceIn(0f, 1f))
    val source = MutableInteractionSource()
    Box(
        modifier = Modifier
            .defaultMinSize(minHeight = SleepPagerTabsSpecs.TouchHeight)
            .clickable(indication = null, interactionSource = source, onClick = { onClick() })
            .padding(horizontal = SleepPagerTabsSpecs.TextHorizontalPadding),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = textColor,
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Medium),
        )
    }
}

/**
 * Progress is 1 on the tab under the page and falls linearly to 0 one page away. Example:
 * pageFloat 2.3 gives index 2 a value of 0.7, index 3 a value of 0.3, and index 4 a value of 0.
 */
private fun sleepPagerTabProgress(pageFloat: Float, index: Int): Float =
    1f - kotlin.math.abs(pageFloat - index).coerceIn(0f, 1f)

/**
 * Blends the two colors channel by channel, including alpha. A t of 0 returns a's channels and a t
 * of 1 returns b's.
 */
private fun sleepPagerLerpColor(a: Color, b: Color, t: Float): Color =
    Color(
        red = lerp(a.red, b.red, t),
        green = lerp(a.green, b.green, t),
        blue = lerp(a.blue, b.blue, t),
        alpha = lerp(a.alpha, b.alpha, t),
    )

// Brings the item into view first if needed, then animates it to the viewport center.
private suspend fun LazyListState.slowCenterToItem(index: Int, durationMillis: Int = 520) {
    // A non-positive viewport end means the row has not been laid out yet, so there is nothing to
    // measure against.
    if (layoutInfo.viewportEndOffset <= 0) return
    val visible = layoutInfo.visibleItemsInfo.any { it.index == index }
    if (!visible) {
        scrollToItem(index)
        // Jumping first makes the item visible. The short delay lets a layout pass refresh
        // layoutInfo before the centering offset is read.
        delay(16)
    }
    val offset = computeCenteringOffsetPx(index) ?: return
    // Offsets of 2 px or less are ignored to avoid tiny, jittery animations.
    if (abs(offset) <= 2) return
    animateScrollBy(
        value = offset.toFloat(),
        animationSpec = tween(durationMillis, easing = FastOutSlowInEasing),
    )
}

private fun LazyListState.computeCenteringOffsetPx(index: Int): Int? {
    // Returns null if the item is still not visible, and the caller then stops.
    val target = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index } ?: return null
    val viewportStart = layoutInfo.viewportStartOffset
    val viewportEnd = layoutInfo.viewportEndOffset
    val viewportCenter = (viewportStart + viewportEnd) / 2
    val itemCenter = target.offset + target.size / 2
    // A positive result means the item sits right of center and the row must scroll forward.
    // Example: viewport 0..400 has center 200, and an item at offset 300 with size 80 has center
    // 340, giving 140.
    return itemCenter - viewportCenter
}
