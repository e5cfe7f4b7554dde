/*
 * Draws one row of a wheel-style number picker inside a lazy list. The row's colour, size and
 * weight depend on how many rows it sits from the selected index.
 */
package com.jalvirix.rumian.feature.sleep

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs

/**
 * Holds the settings shared by every row. selectedIndex is read as Compose State, so rows that
 * read it recompose when the selection moves.
 */
private class WheelNumberPickerItem(
    private val itemHeight: Dp,
    private val range: IntRange,
    private val baseIndex: Int,
    private val valuesCount: Int,
    private val selectedIndex: State<Int>,
    private val activeColor: Color,
    private val inactiveColor: Color,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Uses the same indexToValue arguments as the snap collector, so the number shown and the
        // value reported after a snap come from one mapping.
        val value = indexToValue(range, baseIndex, valuesCount, index)
        // Distance counts rows in either direction. For example, with selected index 10, index 8
        // gives 2 and index 11 gives 1.
        val distance = abs(index - selectedIndex.value)
        val isSelected = distance == 0
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(itemHeight),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = value.toString(),
                color = when {
                    isSelected -> activeColor
                    // Adjacent rows use inactiveColor at alpha 0.46, and rows two or more away use
                    // alpha 0.22.
                    distance == 1 -> inactiveColor.copy(alpha = 0.46f)
                    else -> inactiveColor.copy(alpha = 0.22f)
                },
                fontSize = when (distance) {
                    0 -> 44.sp
                    // Size steps down only for distances 0 and 1. All rows two or more away share
                    // 23sp.
                    1 -> 27.sp
                    else -> 23.sp
                },
                fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
                lineHeight = when (distance) {
                    // Each line height is 4 or 5 sp above its font size.
                    0 -> 48.sp
                    1 -> 32.sp
                    else -> 28.sp
                },
            )
        }
    }
}
