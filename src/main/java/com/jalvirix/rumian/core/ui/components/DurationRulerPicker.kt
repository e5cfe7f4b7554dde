/*
 * A horizontal ruler for picking a whole number of minutes: a LazyRow draws one tick per minute
 * between the clamped bounds, and a fixed indicator marks the row's center. The tick whose
 * midpoint sits nearest the viewport center is derived from the list layout and drives both the
 * label and `onMinutesChange`, which fires with a feedback tick sized by the minutes crossed. A
 * separate effect scrolls the row to `selectedMinutes` when that value changes from outside, but
 * not while the user is scrolling. Tick opacity fades with distance from the center, and leftover
 * vertical scrolls and flings are absorbed before reaching the parent.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlin.math.abs

// Consumes the leftover vertical scroll and fling so the enclosing container stays put.
private val StopParentFromFollowingDurationRuler = object : NestedScrollConnection {
    // Reporting all leftover vertical delta as consumed leaves nothing for the parent, while
    // horizontal delta is left unconsumed.
    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource,
    ): Offset = Offset(x = 0f, y = available.y)

    // Same rule for flings: leftover vertical velocity is claimed, horizontal velocity is not.
    override suspend fun onPostFling(
        consumed: Velocity,
        available: Velocity,
    ): Velocity = Velocity(x = 0f, y = available.y)
}

@Composable
fun DurationRulerPicker(
	selectedMinutes: Int,
	onMinutesChange: (Int) -> Unit,
	modifier: Modifier = Modifier,
	minMinutes: Int = 1,
	maxMinutes: Int = 60,
	textColor: Color,
	tickColor: Color = textColor,
	indicatorColor: Color = textColor.copy(alpha = 0.82f),
	backgroundColor: Color = Color.Transparent,
	shape: Shape = RoundedCornerShape(18.dp),
	contentPadding: PaddingValues = PaddingValues(horizontal = 14.dp, vertical = 12.dp),
	fontSize: TextUnit = 28.sp,
	fontWeight: FontWeight = FontWeight.Bold,
	labelFormatter: (Int) -> String = { "$it 分钟" },
	spacerHeight: Dp = 12.dp,
	rulerHeight: Dp = 54.dp,
	itemWidth: Dp = 15.dp,
	tickWidth: Dp = 2.dp,
	tickHeight: Dp = 10.dp,
	centerIndicatorWidth: Dp = 3.dp,
	centerIndicatorHeight: Dp = 22.dp,
	fadeDistance: Int = 10,
) {
	val feedback = rememberDurationRulerFeedback()
	// The min is raised to at least 1 and the max to at least the min, so `values` is never empty
	// and `lastIndex` is never negative; e.g. min 0 and max -5 give `values` = [1].
	val safeMin = minMinutes.coerceAtLeast(1)
	val safeMax = maxMinutes.coerceAtLeast(safeMin)
	val values = remember(safeMin, safeMax) { (safeMin..safeMax).toList() }
	val safeSelected = selectedMinutes.coerceIn(safeMin, safeMax)
	val listState = rememberLazyListState()

	// Before the first layout there are no visible items, so the clamped selection is used;
	// afterwards the visible item whose midpoint is closest to the viewport midpoint wins.
	val centerIndex by remember(listState, values) {
		derivedStateOf {
			val info = listState.layoutInfo
			val visible = info.visibleItemsInfo
			if (visible.isEmpty()) {
				(safeSelected - safeMin).coerceIn(0, values.lastIndex)
			} else {
				val center = (info.viewportStartOffset + info.viewportEndOffset) / 2
				visible
					.minByOrNull { item -> abs((item.offset + item.size / 2) - center) }
					?.index
					?.coerceIn(0, values.lastIndex)
					?: listState.firstVisibleItemIndex.coerceIn(0, values.lastIndex)
			}
		}
	}
	val centerMinute by remember(values, centerIndex) {
		derivedStateOf { values[centerIndex.coerceIn(0, values.lastIndex)] }
	}

	// Moves the row to a value chosen outside the ruler; skipping this during a scroll keeps it
	// from fighting the user's drag.
	LaunchedEffect(safeSelected, safeMin, safeMax, values.size) {
		val index = (safeSelected - safeMin).coerceIn(0, values.lastIndex)
		if (!listState.isScrollInProgress) {
			listState.scrollToItem(index)
		}
	}

	LaunchedEffect(listState, values) {
		// The first emitted center is only taken as the baseline, so composing or restoring the
		// ruler does not report a change or fire feedback.
		var hasStablePosition = false
		var lastCenter = safeSelected
		snapshotFlow { centerMinute }
			.distinctUntilChanged()
			.collect { center ->
				if (!hasStablePosition) {
					hasStablePosition = true
					lastCenter = center
					return@collect
				}
				if (center != lastCenter) {
					// A fast scroll can cross several minutes between emissions, e.g. 5 to 8 gives
					// 3 steps passed to the feedback.
					val steps = abs(center - lastCenter).coerceAtLeast(1)
					feedback.tick(steps = steps)
					onMinutesChange(center)
					lastCenter = center
				}
			}
	}

	Column(
		modifier = modifier
			.nestedScroll(StopParentFromFollowingDurationRuler)
			.clip(shape)
			.background(backgroundColor)
			.padding(contentPadding),
		horizontalAlignment = Alignment.CenterHorizontally,
	) {
		Text(
			text = labelFormatter(centerMinute),
			color = textColor,
			fontSize = fontSize,
			fontWeight = fontWeight,
		)
		Spacer(modifier = Modifier.height(spacerHeight))
		BoxWithConstraints(
			modifier = Modifier
				.fillMaxWidth()
				.height(rulerHeight),
		) {
			// Padding each side by half the width minus half an item lets the first and last ticks
			// reach the center; e.g. 300dp wide with 15dp items gives 142.5dp.
			val sidePadding = maxWidth / 2 - itemWidth / 2
			LazyRow(
				state = listState,
				modifier = Modifier.fillMaxSize(),
				contentPadding = PaddingValues(horizontal = sidePadding),
				verticalAlignment = Alignment.CenterVertically,
			) {
				// Keying by minute value keeps each item's identity stable when the bounds change.
				items(
					count = values.size,
					key = { index -> values[index] },
				) { index ->
					val alpha = durationRulerTickAlpha(
						distanceFromCenter = abs(index - centerIndex),
						fadeDistance = fadeDistance,
					)
					Box(
						modifier = Modifier
							.width(itemWidth)
							.height(26.dp),
						contentAlignment = Alignment.Center,
					) {
						Box(
							modifier = Modifier
								.width(tickWidth)
								.height(tickHeight)
								.clip(RoundedCornerShape(999.dp))
								.background(tickColor.copy(alpha = alpha)),
						)
					}
				}
			}
			// Declared after the LazyRow and given a raised zIndex so it draws over the ticks at
			// the exact center.
			Box(
				modifier = Modifier
					.align(Alignment.Center)
					.width(centerIndicatorWidth)
					.height(centerIndicatorHeight)
					.clip(RoundedCornerShape(999.dp))
					.background(indicatorColor)
					.zIndex(10f),
			)
		}
	}
}

@Composable
private fun rememberDurationRulerFeedback(): DurationRulerFeedback {
	val view = LocalView.current
	return remember(view) { DurationRulerFeedback(view) }
}

/**
 * Opacity falls linearly by 0.034 per item from 0.42 at the center and floors at 0.08; with
 * `fadeDistance` 10, distance 3 gives 0.318 and distance 10 or more gives 0.08.
 */
internal fun durationRulerTickAlpha(
	distanceFromCenter: Int,
	fadeDistance: Int,
): Float {
	// A `fadeDistance` of zero or less is treated as 1, so every tick except the center one gets
	// 0.08.
	val safeFade = fadeDistance.coerceAtLeast(1)
	if (distanceFromCenter <= 0) return 0.42f
	if (distanceFromCenter >= safeFade) return 0.08f
	return (0.42f - distanceFromCenter * 0.034f).coerceIn(0.08f, 0.42f)
}
