/*
 * Lays out a 12-hour time picker inside a width-aware box: a rounded selection band, a centered
 * row with a looping hour wheel, a colon and a looping minute wheel, and a non-looping meridiem
 * wheel placed to the right of the minutes. Slot and wheel widths come from the dimensions object
 * and depend on whether the box is narrower than 286 dp. Hour and meridiem picks write into
 * caller-owned mutable states and then report a 24-hour value through onHour24Change, while minute
 * picks go straight to onMinuteChange. Every wheel's tick is forwarded to the feedback object.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The hour and meridiem states belong to the caller and are written here, so the caller sees those
 * changes directly. The minute is a plain Int, so a minute pick shows up only when the caller
 * builds the content again with the new value.
 */
internal class MeridiemTimeWheelPickerBoxContent(
    private val dimensions: MeridiemTimeWheelPickerDimensions,
    private val colors: MeridiemTimeWheelPickerColors,
    private val meridiems: List<TimeMeridiem>,
    private val selectedMeridiemState: MutableState<TimeMeridiem>,
    private val onHour24Change: (Int) -> Unit,
    private val selectedHour12State: MutableIntState,
    private val feedback: MeridiemWheelFeedback,
    private val hours12: List<Int>,
    private val minutes: List<Int>,
    private val minute: Int,
    private val onMinuteChange: (Int) -> Unit,
) {
    /**
     * Needs a BoxWithConstraintsScope receiver because it reads maxWidth and positions its
     * children with align.
     */
    @Composable
    fun BoxWithConstraintsScope.Content() {
        // Narrow containers switch to the compact slot and wheel widths.
        val isCompactWidth = maxWidth < 286.dp
        val colonSlotWidth =
            if (isCompactWidth) dimensions.compactColonSlotWidth else dimensions.colonSlotWidth
        val centralColors = colors
        val numberWheelWidth =
            if (isCompactWidth) dimensions.compactNumberWheelWidth else dimensions.numberWheelWidth
        val meridiemWheelWidth =
            if (isCompactWidth) dimensions.compactMeridiemWheelWidth else dimensions.meridiemWheelWidth
        val meridiemGap =
            if (isCompactWidth) dimensions.compactMeridiemGap else dimensions.meridiemGap
        val timeRowAvailableWidth = (maxWidth - colonSlotWidth)
        // Each wheel gets numberWheelWidth, capped at half the width left after the colon, but
        // never less than minNumberWheelWidth. Example: maxWidth 300 dp and a 20 dp colon leave
        // 140 dp per side, so a 120 dp wheel stays 120 dp and a 160 dp wheel is cut to 140 dp. The
        // floor is applied last, so a very narrow box can still get a row wider than itself.
        val timeRowWheelWidth = numberWheelWidth
            .coerceAtMost((timeRowAvailableWidth / 2).coerceAtLeast(dimensions.minNumberWheelWidth))
            .coerceAtLeast(dimensions.minNumberWheelWidth)
        // Both wheels have the same width, so the colon sits exactly at the box center. The
        // meridiem offset below measures from that center.
        val timeRowWidth = timeRowWheelWidth + colonSlotWidth + timeRowWheelWidth
        val minuteTextVisualWidth =
            if (isCompactWidth) {
                dimensions.compactMinuteTextVisualWidth
            } else {
                dimensions.minuteTextVisualWidth
            }
        // Horizontal shift from the center so the meridiem wheel sits just after the minute text.
        val meridiemColumnOffset =
            colonSlotWidth / 2 + minuteTextVisualWidth + meridiemGap + (meridiemWheelWidth / 2)

        // The band is skipped when its color is fully transparent. It is declared first so that
        // the wheels draw over it.
        if (centralColors.selectionBackgroundColor.alpha > 0f) {
            Box(
                modifier =
                    Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth()
                        .padding(horizontal = dimensions.selectionHorizontalPadding)
                        .height(dimensions.selectionHeight)
                        .clip(RoundedCornerShape(dimensions.selectionCornerRadius))
                        .background(centralColors.selectionBackgroundColor),
            )
        }

        Row(
            modifier =
                Modifier
                    .align(Alignment.Center)
                    .width(timeRowWidth)
                    .fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A picked hour is clamped to 1..12, and the meridiem may flip depending on the old
            // and new hour. Both states are written before onHour24Change, so the 24-hour value
            // already uses the new meridiem.
            LoopWheelColumn(
                items = hours12,
                value = selectedHour12State.intValue,
                itemHeight = dimensions.itemHeight,
                width = timeRowWheelWidth,
                format = { hour -> hour.toString().padStart(2, '0') },
                onSelected = { requestedHour12 ->
                    val clampedHour12 = requestedHour12.coerceIn(1, 12)
                    val oldMeridiem = selectedMeridiemState.value
                    val oldHour = selectedHour12State.intValue
                    val nextMeridiem = if (shouldAutoSwitchMeridiem(
                            oldHour12 = oldHour,
                            newHour12 = clampedHour12,
                        )
                    ) {
                        // The meridiem flips only when shouldAutoSwitchMeridiem accepts the old
                        // and new hour pair.
                        oldMeridiem.opposite()
                    } else {
                        oldMeridiem
                    }
                    selectedHour12State.intValue = clampedHour12
                    selectedMeridiemState.value = nextMeridiem
                    onHour24Change(to24Hour(clampedHour12, nextMeridiem))
                },
                onValueTick = { diff -> feedback.tickSteps(diff) },
                colors = centralColors,
                selectedFontSize = dimensions.selectedNumberFontSize,
                unselectedFontSize = dimensions.unselectedNumberFontSize,
                itemAlignment = Alignment.CenterEnd,
            )

            // The colon box uses the same colonSlotWidth that went into timeRowWidth, so the row's
            // measured width matches its contents.
            Box(
                modifier = Modifier.width(colonSlotWidth).fillMaxHeight(),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = ":",
                    modifier = Modifier.offset(y = dimensions.colonOffsetY),
                    color = centralColors.selectedTextColor,
                    fontSize = dimensions.colonFontSize,
                    fontWeight = FontWeight.Bold,
                )
            }

            // The minute is clamped to 0..59 only for display. Picked minutes go to onMinuteChange
            // unchanged, and this class never stores them.
            LoopWheelColumn(
                items = minutes,
                value = minute.coerceIn(0, 59),
                itemHeight = dimensions.itemHeight,
                width = timeRowWheelWidth,
                format = { minuteValue -> minuteValue.toString().padStart(2, '0') },
                onSelected = onMinuteChange,
                onValueTick = { diff -> feedback.tickSteps(diff) },
                colors = centralColors,
                selectedFontSize = dimensions.selectedNumberFontSize,
                unselectedFontSize = dimensions.unselectedNumberFontSize,
                itemAlignment = Alignment.CenterStart,
            )
        }

        // The meridiem wheel sits outside the Row. It is centered in the box and then shifted
        // right by meridiemColumnOffset, so its position does not depend on the row's width. Each
        // tick sends exactly one feedback step, whatever the tick reports.
        NonLoopWheelColumn(
            items = meridiems,
            value = selectedMeridiemState.value,
            itemHeight = dimensions.itemHeight,
            width = meridiemWheelWidth,
            format = { meridiem -> meridiem.label },
            onSelected = { requestedMeridiem ->
                if (requestedMeridiem != selectedMeridiemState.value) {
                    // A pick equal to the current meridiem does nothing, which avoids a redundant
                    // callback. The state is updated before the callback is made.
                    selectedMeridiemState.value = requestedMeridiem
                    // Combines the stored 12-hour value with the newly picked meridiem. For
                    // example, 07 with the opposite meridiem reports the same clock hour on the
                    // other half of the day.
                    onHour24Change(
                        to24Hour(
                            hour12 = selectedHour12State.intValue,
                            meridiem = requestedMeridiem,
                        ),
                    )
                }
            },
            onValueTick = { feedback.tickSteps(1) },
            colors = centralColors,
            selectedFontSize = dimensions.selectedMeridiemFontSize,
            unselectedFontSize = dimensions.unselectedMeridiemFontSize,
            itemAlignment = Alignment.CenterStart,
            modifier =
                Modifier
                    .align(Alignment.Center)
                    .offset(x = meridiemColumnOffset)
                    .fillMaxHeight(),
        )
    }
}
