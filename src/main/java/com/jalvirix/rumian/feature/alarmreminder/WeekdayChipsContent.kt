/*
 * Renders one chip per weekday inside a FlowRow. A chip is checked when its bit is set in
 * selectedMask. A tap sends the mask with that bit toggled to onMaskChange.
 */
package com.jalvirix.rumian.feature.alarmreminder

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class WeekdayChipsContent(
    private val weekdays: List<WeekdayItem>,
    private val selectedMask: Int,
    private val onMaskChange: (Int) -> Unit
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        for (item in weekdays) {
            // An infix call binds tighter than !=, so this tests whether (bit and mask) != 0.
            val checked = item.bit and selectedMask != 0
            val label = item.label
            // selectedMask is a key because the lambda captures it. Without it, a tap would toggle
            // against a stale mask.
            val onClick = remember(selectedMask, item, onMaskChange) {
                { onMaskChange(toggleWeekdayMask(selectedMask, item.bit)) }
            }
            WeekdayChip(
                label = label,
                checked = checked,
                onClick = onClick
            )
        }
    }
}
