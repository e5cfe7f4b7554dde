/*
 * Animates a pager to the given page over 520 ms with FastOutSlowInEasing, suspending the caller
 * until the scroll animation finishes or is cancelled.
 */
package com.jalvirix.rumian.feature.sleep.assistant

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToPage(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(
        page = index,
        animationSpec = tween(durationMillis = 520, easing = FastOutSlowInEasing)
    )
}
