/*
 * Lists every reminder type as a sheet option row. The row equal to currentType is marked
 * selected, and tapping a row calls onSelect with that type.
 */
package com.jalvirix.rumian.feature.alarmreminder

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class ReminderTypeOptions(
    private val currentType: AlarmReminderType,
    private val onSelect: (AlarmReminderType) -> Unit
) {
    @Composable
    operator fun ColumnScope.invoke() {
        for ((index, option) in AlarmReminderType.reminderTypes().withIndex()) {
            val title = option.title
            val description = option.description
            val selected = currentType == option
            // Keying on onSelect and option keeps each row's click lambda stable across
            // recompositions.
            val onClick = remember(onSelect, option) { { onSelect(option) } }
            SheetOptionRow(
                label = title,
                selected = selected,
                secondary = false,
                onClick = onClick,
                description = description
            )
            // Dividers go only between rows. With three types, rows 0 and 1 get one and row 2 gets
            // none.
            if (index != AlarmReminderType.reminderTypes().lastIndex) SheetDivider()
        }
    }
}
