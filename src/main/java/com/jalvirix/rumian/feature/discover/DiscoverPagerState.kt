/*
 * Builds a Compose PagerState that stays in step with a page selected from outside, in both
 * directions. Three effects share an initialization flag. The first jumps to the selection without
 * animation and then sets the flag. Only after that does the second animate to later selection
 * changes, and the third report the page the pager settles on after a scroll. Page indexes are
 * clamped to the valid range, and zero pages maps to page 0.
 */
package com.jalvirix.rumian.feature.discover

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

private const val DISCOVER_PAGER_SYNC_ANIMATION_MS = 220

@Composable
internal fun rememberDiscoverPagerState(
    pageCount: Int,
    selectedPage: Int,
    onSettledPageChanged: (Int) -> Unit,
): PagerState {
    val normalizedPageCount = pageCount.coerceAtLeast(0)
    val normalizedSelectedPage = normalizePage(selectedPage, normalizedPageCount)
    val currentSelectedPage = rememberUpdatedState(normalizedSelectedPage)
    val currentOnSettledPageChanged = rememberUpdatedState(onSettledPageChanged)
    // The page-count lambda is recreated only when the count changes, so the pager reads the
    // current clamped count.
    val resolvedPageCount = remember(normalizedPageCount) { { normalizedPageCount } }
    val pagerState = rememberPagerState(
        initialPage = normalizedSelectedPage,
        pageCount = resolvedPageCount,
    )
    // Resets to false when the pager or page count changes, which holds back both syncing effects
    // until the jump effect sets it again.
    val hasInitializedPagerPosition = remember(pagerState, normalizedPageCount) { mutableStateOf(false) }

    // Jump to the selected page without animation before the other effects start syncing.
    LaunchedEffect(pagerState, normalizedPageCount) {
        if (normalizedPageCount > 0) {
            val targetPage = normalizePage(currentSelectedPage.value, normalizedPageCount)
            if (pagerState.currentPage != targetPage) {
                pagerState.scrollToPage(targetPage)
            }
        }
        hasInitializedPagerPosition.value = true
    }

    // Animates to every new selection, and also reruns when the flag turns true, so syncing starts
    // right after the initial jump.
    LaunchedEffect(
        pagerState,
        normalizedPageCount,
        normalizedSelectedPage,
        hasInitializedPagerPosition.value,
    ) {
        if (!hasInitializedPagerPosition.value || normalizedPageCount <= 0) return@LaunchedEffect
        if (pagerState.currentPage != normalizedSelectedPage) {
            pagerState.animateScrollToPage(
                page = normalizedSelectedPage,
                animationSpec = tween(
                    durationMillis = DISCOVER_PAGER_SYNC_ANIMATION_MS,
                    easing = FastOutSlowInEasing,
                ),
            )
        }
    }

    // Report the page the pager settles on after a scroll, if it differs from the selection.
    LaunchedEffect(pagerState, normalizedPageCount, hasInitializedPagerPosition.value) {
        if (!hasInitializedPagerPosition.value || normalizedPageCount <= 0) return@LaunchedEffect
        // Marks that motion began, so a page is reported only after a scroll ends; idle emissions
        // such as the first one are ignored.
        var hasStartedSwipe = false
        snapshotFlow { pagerState.currentPage to pagerState.isScrollInProgress }
            .distinctUntilChanged()
            .collect { (currentPage, isScrollInProgress) ->
                if (isScrollInProgress) {
                    hasStartedSwipe = true
                    return@collect
                }
                if (!hasStartedSwipe) return@collect
                hasStartedSwipe = false
                val settledPage = normalizePage(currentPage, normalizedPageCount)
                if (settledPage != currentSelectedPage.value) {
                    currentOnSettledPageChanged.value(settledPage)
                }
            }
    }

    return pagerState
}

/**
 * Clamps into 0 until pageCount - 1: for example, page 7 with 3 pages gives 2.
 */
private fun normalizePage(page: Int, pageCount: Int): Int {
    if (pageCount <= 0) return 0
    return page.coerceIn(0, pageCount - 1)
}
