package com.jalvirix.rumian.feature.discover

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Brush
import com.jalvirix.rumian.core.ui.theme.SleepTokens
import kotlinx.coroutines.delay

// Scrolls so the item at [index] sits in the viewport centre, jumping to it first when it is not visible.
private suspend fun LazyListState.slowCenterToItem(
    index: Int,
    durationMillis: Int = 220
) {
    val viewportWidth = layoutInfo.viewportEndOffset
    // Nothing is laid out yet, so there is nothing to centre against.
    if (viewportWidth <= 0) return
    val hasTarget = layoutInfo.visibleItemsInfo.any { it.index == index }
    if (!hasTarget) {
        scrollToItem(index)
        // Waits about one frame so layoutInfo reflects the jump before the offset is measured;
        // otherwise the target may still be missing and the call returns early.
        delay(16)
    }
    val offset = computeCenteringOffsetPx(index) ?: return
    // Offsets within 2px are skipped to avoid a needless animation.
    if (kotlin.math.abs(offset) <= 2) return

    animateScrollBy(
        value = offset.toFloat(),
        animationSpec = tween(
            durationMillis = durationMillis,
            easing = FastOutSlowInEasing
        )
    )
}

private fun androidx.compose.foundation.lazy.LazyListState.computeCenteringOffsetPx(index: Int): Int? {
    val target = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index } ?: return null
    val viewportCenter = (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2
    val targetCenter = target.offset + (target.size / 2)
    // Positive means scroll forward. Viewport 0..1000 (centre 500), item at 600 with size 200
    // (centre 700) gives 200.
    return targetCenter - viewportCenter
}

@Composable
fun rememberDiscoverBackgroundBrush(tokens: SleepTokens): Brush {
    return remember(tokens) {
        Brush.verticalGradient(
            colors = listOf(
                tokens.surface0,
                tokens.surface0
            )
        )
    }
}
