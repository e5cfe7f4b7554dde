/*
 * Shows a rounded time picker with a 12-hour hour wheel, a minute wheel and an AM/PM wheel, and
 * reports changes as 24-hour hours and minutes. The top composable keeps the wheel's hour and
 * meridiem in saveable state, reloads them from hour24 when the caller's value really differs, and
 * hands that state, the callbacks and a haptic feedback object to the box content that builds the
 * columns. Each column finds the row nearest the viewport centre, scrolls to a newly requested
 * value, and reports later centre changes after skipping its first reading. Pure helpers convert
 * between 12- and 24-hour values and count circular steps, and a nested scroll connection keeps
 * leftover vertical scroll and fling inside the picker.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.min
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * hour24 outside 0..23 is clamped before use; the wheel's own state is the 12-hour value plus
 * meridiem, not hour24 itself.
 */
@Composable
fun MeridiemTimeWheelPicker(
    hour24: Int,
    minute: Int,
    onHour24Change: (Int) -> Unit,
    onMinuteChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    colors: MeridiemTimeWheelPickerColors = MeridiemTimeWheelPickerColors.default(),
    dimensions: MeridiemTimeWheelPickerDimensions = MeridiemTimeWheelPickerDimensions.default(),
    hapticsForHour: Boolean = true,
    hapticsForMinute: Boolean = true,
) {
    // The feedback object lives as long as the view and both haptic flags stay the same, and it is
    // released when it leaves composition.
    val feedback = rememberMeridiemWheelFeedback(hapticsForHour, hapticsForMinute)
    // The item lists are remembered once so that the columns' remember and LaunchedEffect keys on
    // items stay equal across recompositions; a fresh list each time would reset the start index
    // and restart the selection collectors.
    val hours = remember { (1..12).toList() }
    val minutes = remember { (0..59).toList() }
    val meridiems = remember { listOf(TimeMeridiem.Am, TimeMeridiem.Pm) }
    val normalizedHour24 = hour24.coerceIn(0, 23)
    // Seeded from hour24 only on first composition and restored after recreation, e.g. 0 gives 12
    // with Am and 13 gives 1 with Pm.
    val selectedHour12 = rememberSaveable { mutableIntStateOf(normalizedHour24.to12HourForWheel()) }
    val selectedMeridiem = rememberSaveable { mutableStateOf(normalizedHour24.toTimeMeridiem()) }

    // State is reloaded only when the wheel pair does not already map to the new hour, so a caller
    // echoing back the wheel's own choice leaves it alone, e.g. wheel 12 Am with hour24 0 maps to
    // 0 and nothing changes.
    LaunchedEffect(hour24) {
        val normalized = hour24.coerceIn(0, 23)

        if (normalized != to24Hour(selectedHour12.intValue, selectedMeridiem.value)) {
            selectedHour12.intValue = normalized.to12HourForWheel()
            selectedMeridiem.value = normalized.toTimeMeridiem()
        }
    }

    // The nested scroll connection sits outside the clip and padding, so scroll left over by any
    // wheel inside stops at this box.
    BoxWithConstraints(
        modifier = modifier
            .nestedScroll(StopParentFromFollowingTimeWheel)
            .clip(RoundedCornerShape(dimensions.cornerRadius))
            .background(colors.containerColor)
            .padding(
                horizontal = dimensions.horizontalPadding,
                vertical = dimensions.verticalPadding,
            ),
    ) {
        // Wheels, colon and selection highlight are laid out by the box content, which picks the
        // compact widths in narrow containers.
        with(
            MeridiemTimeWheelPickerBoxContent(
                dimensions = dimensions,
                colors = colors,
                meridiems = meridiems,
                selectedMeridiemState = selectedMeridiem,
                onHour24Change = onHour24Change,
                selectedHour12State = selectedHour12,
                feedback = feedback,
                hours12 = hours,
                minutes = minutes,
                minute = minute,
                onMinuteChange = onMinuteChange,
            )
        ) { Content() }
    }
}

/**
 * Clamps first, so -5 counts as Am and 30 as Pm; 11 is Am and 12 is Pm.
 */
private fun Int.toTimeMeridiem() =
    if (coerceIn(0, 23) < 12) TimeMeridiem.Am else TimeMeridiem.Pm

/**
 * Midnight and noon both show as 12 on the wheel, e.g. 0 gives 12, 12 gives 12 and 13 gives 1.
 */
private fun Int.to12HourForWheel(): Int {
    val hour = coerceIn(0, 23) % 12
    return if (hour == 0) 12 else hour
}

/**
 * Inverse of the two helpers above with hour12 clamped to 1..12, e.g. 12 Am gives 0, 12 Pm gives
 * 12 and 7 Pm gives 19.
 */
internal fun to24Hour(hour12: Int, meridiem: TimeMeridiem): Int {
    val normalizedHour = hour12.coerceIn(1, 12)
    return when (meridiem) {
        TimeMeridiem.Am -> if (normalizedHour == 12) 0 else normalizedHour
        TimeMeridiem.Pm -> if (normalizedHour == 12) 12 else normalizedHour + 12
    }
}

internal fun TimeMeridiem.opposite(): TimeMeridiem = when (this) {
    TimeMeridiem.Am -> TimeMeridiem.Pm
    TimeMeridiem.Pm -> TimeMeridiem.Am
}

/**
 * True only when the hour wheel moves between 11 and 12 in either direction, the point where a
 * 12-hour clock crosses into the other half of the day; the 12 to 1 wrap returns false, and
 * clamping makes (0, 12) behave as (1, 12), which is false.
 */
internal fun shouldAutoSwitchMeridiem(oldHour12: Int, newHour12: Int): Boolean {
    val previous = oldHour12.coerceIn(1, 12)
    val current = newHour12.coerceIn(1, 12)
    return (previous == 11 && current == 12) || (previous == 12 && current == 11)
}

@Composable
private fun rememberMeridiemWheelFeedback(
    hapticsForHour: Boolean,
    hapticsForMinute: Boolean,
): MeridiemWheelFeedback {
    val view = LocalView.current
    // A new feedback object is made when the view or a flag changes; the DisposableEffect keyed on
    // the same instance then releases the old one.
    val feedback = remember(view, hapticsForHour, hapticsForMinute) {
        MeridiemWheelFeedback(view, hapticsForHour, hapticsForMinute)
    }
    DisposableEffect(feedback) { onDispose { feedback.release() } }
    return feedback
}


/**
 * Wheel with fixed ends, one row per item; the item whose row is nearest the viewport centre is
 * the selection.
 */
@Composable
internal fun <T> NonLoopWheelColumn(
    items: List<T>,
    value: T,
    itemHeight: Dp,
    width: Dp,
    format: (T) -> String,
    onSelected: (T) -> Unit,
    onValueTick: (() -> Unit)? = null,
    colors: MeridiemTimeWheelPickerColors,
    selectedFontSize: TextUnit,
    unselectedFontSize: TextUnit,
    itemAlignment: Alignment,
    modifier: Modifier = Modifier,
) {
    // This is the row count: the item count but at least one, so an empty list still shows one
    // blank row and the coerceIn upper bound below never drops below zero.
    val visibleItemCount = items.size.coerceAtLeast(1)
    // A value not found in items starts the wheel at the first row.
    val initialIndex = remember(items, value) {
        items.indexOf(value).coerceAtLeast(0)
    }

    val listState = rememberLazyListState(initialFirstVisibleItemIndex = initialIndex)
    val flingBehavior = rememberSnapFlingBehavior(lazyListState = listState)

    // Picks the visible row whose midpoint is closest to the viewport midpoint, e.g. a 0..300
    // viewport with 100-pixel rows at offsets 0, 100 and 200 has midpoints 50, 150 and 250, so the
    // row at 100 wins; before layout it falls back to the first visible index.
    val centerIndex by androidx.compose.runtime.remember {
        androidx.compose.runtime.derivedStateOf {
            val info = listState.layoutInfo
            val visibleItems = info.visibleItemsInfo

            if (visibleItems.isEmpty()) {
                listState.firstVisibleItemIndex
            } else {
                val viewportCenter = (info.viewportStartOffset + info.viewportEndOffset) / 2

                visibleItems
                    .minByOrNull { item ->
                        abs(item.offset + item.size / 2 - viewportCenter)
                    }
                    ?.index
                    ?: listState.firstVisibleItemIndex
            }
        }
    }
    // Keeps the centred index inside the real rows.
    val selectedIndex by androidx.compose.runtime.remember {
        androidx.compose.runtime.derivedStateOf { centerIndex.coerceIn(0, visibleItemCount - 1) }
    }

    androidx.compose.runtime.LaunchedEffect(initialIndex) {
        // Only scroll when the centred item differs from the requested one.
        if (selectedIndex != initialIndex) {
            listState.animateScrollToItem(index = initialIndex)
        }
    }

    // The long-running collector below reads the latest callbacks through these without being
    // restarted.
    val currentOnSelected by rememberUpdatedState(onSelected)
    val currentOnValueTick by rememberUpdatedState(onValueTick)
    androidx.compose.runtime.LaunchedEffect(items, listState) {
        // The first value collected is the position at start, not a user change, so it is dropped;
        // the effect restarts when items change and skips again then.
        val skipInitial = Ref.BooleanRef().apply { element = true }
        androidx.compose.runtime.snapshotFlow { selectedIndex }
            .distinctUntilChanged()
            .map { items[it] }
            .collect { selectedValue: T ->
                if (skipInitial.element) {
                    skipInitial.element = false
                } else {
                    // The tick runs before the selection callback for every change of centred row.
                    currentOnValueTick?.invoke()
                    currentOnSelected(selectedValue)
                }
            }
    }

    BoxWithConstraints(
        modifier = modifier
            .width(width)
            .fillMaxHeight(),
    ) {
        // Half of the height left over by one row goes above and below, so the first and last rows
        // can reach the centre, e.g. 200dp tall with 40dp rows gives 80dp on each side.
        val verticalPadding = ((maxHeight - itemHeight) / 2).coerceAtLeast(0.dp)

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(
                horizontal = 0.dp,
                vertical = verticalPadding,
            ),
            flingBehavior = flingBehavior,
        ) {
            // The highlight follows selectedIndex, so it moves as the list scrolls, not only after
            // a snap.
            this.items(visibleItemCount) { index ->
                val isSelected = index == selectedIndex
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(itemHeight),
                    contentAlignment = itemAlignment,
                ) {
                    Text(
                        text = items.getOrNull(index)?.let(format).orEmpty(),
                        color = if (isSelected) colors.selectedTextColor else colors.unselectedTextColor,
                        fontSize = if (isSelected) selectedFontSize else unselectedFontSize,
                    )
                }
            }
        }
    }
}


/**
 * Wheel that appears endless: a very long virtual list whose index, taken modulo the item count,
 * names the real item.
 */
@Composable
internal fun <T> LoopWheelColumn(
    items: List<T>,
    value: T,
    itemHeight: Dp,
    width: Dp,
    format: (T) -> String,
    onSelected: (T) -> Unit,
    onValueTick: (Int) -> Unit,
    colors: MeridiemTimeWheelPickerColors,
    selectedFontSize: TextUnit,
    unselectedFontSize: TextUnit,
    itemAlignment: Alignment,
    modifier: Modifier = Modifier,
) {
    // At least one, so the modulo arithmetic below never divides by zero.
    val cycleCount = items.size.coerceAtLeast(1)
    val virtualItemCount = 1_000_000

    // Start in the middle of the virtual list, aligned to the beginning of a cycle.
    val baseStartIndex = virtualItemCount / 2 - (virtualItemCount / 2) % cycleCount

    // Start row is the value's position past a cycle start near the middle, e.g. 12 hours give
    // 500000 minus 8, so 499992, and value 7 at index 6 starts at 499998.
    val initialIndex = remember(items, value) {
        val realIndex = items.indexOf(value)
            .takeIf { it >= 0 }
            ?: 0

        baseStartIndex + realIndex
    }

    val listState = rememberLazyListState(initialFirstVisibleItemIndex = initialIndex)
    val flingBehavior = rememberSnapFlingBehavior(lazyListState = listState)

    val centerIndex by androidx.compose.runtime.remember {
        androidx.compose.runtime.derivedStateOf {
            val info = listState.layoutInfo
            val visibleItems = info.visibleItemsInfo

            if (visibleItems.isEmpty()) {
                listState.firstVisibleItemIndex
            } else {
                val viewportCenter = (info.viewportStartOffset + info.viewportEndOffset) / 2

                visibleItems
                    .minByOrNull { item ->
                        abs(item.offset + item.size / 2 - viewportCenter)
                    }
                    ?.index
                    ?: listState.firstVisibleItemIndex
            }
        }
    }

    // Maps the centred virtual index back into the range of the real items.
    val realIndex by androidx.compose.runtime.remember {
        // floorMod keeps the result in 0 until cycleCount even for negative input.
        androidx.compose.runtime.derivedStateOf { Math.floorMod(centerIndex, cycleCount) }
    }

    // A new value jumps the list back near the middle, but only when the user is not scrolling and
    // the centred real item differs, so an update during a drag or fling does not pull the wheel
    // away.
    androidx.compose.runtime.LaunchedEffect(initialIndex) {
        val targetRealIndex = items.indexOf(value).coerceAtLeast(0)
        if (!listState.isScrollInProgress && realIndex != targetRealIndex) {
            listState.scrollToItem(index = initialIndex)
        }
    }

    val currentOnSelected by rememberUpdatedState(onSelected)
    val currentOnValueTick by rememberUpdatedState(onValueTick)
    androidx.compose.runtime.LaunchedEffect(items, listState) {
        val skipInitial = Ref.BooleanRef().apply { element = true }
        // Seeded with the current position so the first real change measures its steps from where
        // the wheel started.
        val previousRealIndex = Ref.IntRef().apply { element = realIndex }

        androidx.compose.runtime.snapshotFlow { realIndex }
            .distinctUntilChanged()
            .collect { currentRealIndex ->
                if (skipInitial.element) {
                    skipInitial.element = false
                    previousRealIndex.element = currentRealIndex
                    return@collect
                }

                // The tick gets the shortest step count around the wheel, e.g. 59 to 0 on 60 items
                // is 1, not 59; several rows passed between two readings give a larger count.
                currentOnValueTick(circularStepDistance(previousRealIndex.element, currentRealIndex, cycleCount))
                previousRealIndex.element = currentRealIndex
                currentOnSelected(items[currentRealIndex])
            }
    }

    BoxWithConstraints(
        modifier = modifier
            .width(width)
            .fillMaxHeight(),
    ) {
        val verticalPadding = ((maxHeight - itemHeight) / 2).coerceAtLeast(0.dp)

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(
                horizontal = 0.dp,
                vertical = verticalPadding,
            ),
            flingBehavior = flingBehavior,
        ) {
            // Highlight compares virtual indices, so only the centred row lights up, not other
            // rows showing the same value in other cycles.
            this.items(virtualItemCount) { index ->
                val isSelected = index == centerIndex
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(itemHeight),
                    contentAlignment = itemAlignment,
                ) {
                    Text(
                        text = items.getOrNull(Math.floorMod(index, cycleCount))?.let(format).orEmpty(),
                        color = if (isSelected) colors.selectedTextColor else colors.unselectedTextColor,
                        fontSize = if (isSelected) selectedFontSize else unselectedFontSize,
                    )
                }
            }
        }
    }
}

// Shortest number of steps between two positions on a wheel of the given size, at least one.
internal fun circularStepDistance(oldIndex: Int, newIndex: Int, size: Int): Int {
    // A wheel of zero or one item counts every change as one step.
    if (size <= 1) return 1
    // E.g. old 2, new 10, size 12 gives a distance of 8 and min(8, 4) = 4; equal indices give 0,
    // raised to 1.
    val distance = abs(newIndex - oldIndex)
    return min(distance, size - distance).coerceAtLeast(1)
}

/**
 * After the wheels have used what they can, reports all remaining vertical scroll as consumed, so
 * ancestors receive none; horizontal scroll is left untouched.
 */
private val StopParentFromFollowingTimeWheel = object : NestedScrollConnection {
    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource,
    ): Offset = Offset(x = 0f, y = available.y)

    // Same for fling velocity, so a fling that hits a wheel's end does not carry on into an
    // enclosing scrolling container.
    override suspend fun onPostFling(
        consumed: Velocity,
        available: Velocity,
    ): Velocity = Velocity(x = 0f, y = available.y)
}
