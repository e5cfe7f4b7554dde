/*
 * Shows the preset repeat choices as value and label pairs, followed by a custom row. A preset is
 * selected when its value equals currentRepeat. The custom row's selection comes only from
 * isCustomSelected.
 */
package com.jalvirix.rumian.feature.alarmreminder

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class RepeatOptions(
    private val options: List<Pair<Int, String>>,
    private val isCustomSelected: Boolean,
    private val onSelectCustom: () -> Unit,
    private val currentRepeat: Int,
    private val onSelectPreset: (Int) -> Unit
) {
    @Composable
    operator fun ColumnScope.invoke() {
        for (pair in options) {
            val label = pair.second
            val selected = currentRepeat == pair.first
            // The remembered lambda is rebuilt when the callback or the pair changes, and it
            // passes the preset's value.
            val onClick = remember(onSelectPreset, pair) { { onSelectPreset(pair.first) } }
            SheetOptionRow(
                label = label,
                selected = selected,
                secondary = false,
                onClick = onClick
            )
            // Every preset is followed by a divider, including the last one, which separates the
            // presets from the custom row.
            SheetDivider()
        }
        // The custom row is drawn as secondary and calls onSelectCustom without a value.
        SheetOptionRow(
            label = "自定义",
            selected = isCustomSelected,
            secondary = true,
            onClick = onSelectCustom
        )
    }
}
