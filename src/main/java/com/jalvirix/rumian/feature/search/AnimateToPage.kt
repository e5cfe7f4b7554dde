/*
 * Scrolls the pager to the given page with a 520 ms fast-out-slow-in animation, landing exactly on
 * the page with no offset.
 */
package com.jalvirix.rumian.feature.search

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState

internal suspend fun animateToPage(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(
        page = index,
        pageOffsetFraction = 0f,
        animationSpec = tween(durationMillis = 520, easing = FastOutSlowInEasing),
    )
}
