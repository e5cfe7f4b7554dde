/*
 * Wraps one animated page change as a suspend function of a CoroutineScope, so it can be launched
 * directly; the scope argument itself goes unused.
 */
package com.jalvirix.rumian.feature.sleep.report

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope

// 以 240ms 的缓动动画滚动到指定页
internal class ScrollToPageAction(
    private val pagerState: PagerState,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the animation finishes; cancelling the calling coroutine stops it midway.
        pagerState.animateScrollToPage(
            page = index,
            animationSpec = tween(
                durationMillis = 240,
                easing = FastOutSlowInEasing,
            ),
        )
    }
}
