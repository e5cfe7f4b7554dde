package com.jalvirix.rumian.feature.discover

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.lerp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

@Composable
fun CategorySelector(
    categories: List<DiscoverCategory>,
    pagerState: PagerState,
    palette: DiscoverPalette,
    onCategorySelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val tokens = LocalSleepTokens.current
    val listState = rememberLazyListState()
    val density = LocalDensity.current
    val rowH = 44.dp
    val pillH = 32.dp
    // This gap centres the pill vertically in the row: (44dp - 32dp) / 2 = 6dp, rounded to whole
    // pixels.
    val pillPadVPx = with(density) { ((rowH - pillH) / 2f).toPx().roundToInt() }

    // 当前页、滑动方向上的相邻页，以及二者之间的滑动进度
    val cur = pagerState.currentPage.coerceIn(0, categories.lastIndex)
    val progress = pagerState.currentPageOffsetFraction
    // A positive offset fraction means a swipe towards the next page, a negative one towards the
    // previous page. At either end the clamp makes the neighbour equal the current page. This and
    // the line above need a non-empty list, since with lastIndex -1 coerceIn throws.
    val neighbor = (cur + if (progress >= 0f) 1 else -1).coerceIn(0, categories.lastIndex)
    val fraction = abs(progress).coerceIn(0f, 1f)

    // 供标签字色/字重插值的小数 position
    val carouselPosition by remember { derivedStateOf { pagerState.currentPage + pagerState.currentPageOffsetFraction } }

    // 当前分类变化后，把其标签滚到视口中央。
    // 延 30ms 再启动，期间列表已在滚动（被新一轮滑动接管）就让出，不打断用户。
    LaunchedEffect(cur) {
        delay(30)
        if (listState.isScrollInProgress) return@LaunchedEffect
        listState.slowCenterToItem(cur, 220)
    }

    // 胶囊按滚动后的视口坐标，在当前与相邻标签之间插值位置和宽度。
    // derivedStateOf：仅结果变化时才触发重组。
    val wormPillPx by remember(listState, fraction, cur, neighbor) {
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val viewportStart = layoutInfo.viewportStartOffset
            // If the current tab is scrolled out of view, the result is null and no pill is drawn.
            val a = layoutInfo.visibleItemsInfo.firstOrNull { it.index == cur } ?: return@derivedStateOf null
            val b = layoutInfo.visibleItemsInfo.firstOrNull { it.index == neighbor }
            val aStart = a.offset - viewportStart
            val aSize = a.size
            // If the neighbour is out of view, the pill stays on the current tab alone.
            if (b == null) return@derivedStateOf WormPillPx(aStart, aSize)
            val bStart = b.offset - viewportStart
            val bSize = b.size
            // For example, aStart 16, bStart 100 and fraction 0.25 give x = 16 + 84 × 0.25 = 37.
            val x = lerp(aStart.toFloat(), bStart.toFloat(), fraction).roundToInt()
            val w = lerp(aSize.toFloat(), bSize.toFloat(), fraction).roundToInt()
            WormPillPx(x, w)
        }
    }

    Box(modifier = modifier.fillMaxWidth().padding(top = 6.dp, bottom = 2.dp)) {
        // 胶囊 Y 按固定 pillH 居中；X 取插值出的视口坐标。
        wormPillPx?.let { p ->
            if (p.w > 0) {
                // The pill is drawn before the LazyRow so the labels sit on top of it.
                Box(
                    modifier = Modifier
                        .offset { IntOffset(p.x, pillPadVPx) }
                        .width(with(density) { p.w.toDp() })
                        .height(pillH)
                        .background(tokens.primary, RoundedCornerShape(20.dp))
                )
            }
        }
        LazyRow(
            modifier = Modifier.fillMaxWidth().height(rowH),
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            itemsIndexed(
                items = categories,
                key = { _, c -> c.id },
            ) { idx, category ->
                val selectedFrac = (1f - abs(carouselPosition - idx)).coerceIn(0f, 1f)
                Box(
                    modifier = Modifier
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) { onCategorySelected(idx) }
                        .height(rowH)
                        .padding(horizontal = 4.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    WrapText(
                        text = category.name,
                        color = lerp(palette.textSecondary, Color.White, selectedFrac),
                        fontSize = 14.sp,
                        fontWeight = lerp(FontWeight.Medium, FontWeight.Bold, selectedFrac),
                    )
                }
            }
        }
    }
}
