/*
 * Draws one row of a looping wheel picker for a lazy list index. The index is wrapped into the
 * real item list. The row is then styled by whether its raw index equals the current centerIndex.
 * The centered row springs to a slightly larger scale and uses bold, larger, selected-colour text.
 * Every other row is medium weight, smaller and faded. The class holds only fixed settings, and
 * invoke is called once per visible lazy item.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

private class WheelItemContent<T>(
    private val items: List<T>,
    private val realSize: Int,
    private val selectedFontSize: TextUnit,
    private val unselectedFontSize: TextUnit,
    private val itemHeight: Dp,
    private val itemAlignment: Alignment,
    private val centerIndex: State<Int>,
    private val format: (T) -> String,
    private val colors: MeridiemTimeWheelPickerColors
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // The lazy index runs past the real list; wrap it so the wheel loops.
        val item = items[Math.floorMod(index, realSize)]
        // This compares the raw lazy index, not the wrapped one, so only the single centered copy
        // of a repeated item is highlighted.
        val isCenter = index == centerIndex.value
        // Moving the center animates between 1f and 1.02f instead of jumping, and the damped
        // spring keeps the overshoot small.
        val scale by animateFloatAsState(
            targetValue = if (isCenter) 1.02f else 1f,
            animationSpec = spring(dampingRatio = 0.84f, stiffness = 430f),
            label = "timeWheelScale"
        )
        // Alpha only fades the unselected colour; the centered row uses selectedTextColor
        // unchanged.
        val alpha = if (isCenter) 1f else 0.30f
        val fontSize = if (isCenter) selectedFontSize else unselectedFontSize
        val fontWeight = if (isCenter) FontWeight.Bold else FontWeight.Medium
        Box(
            modifier = Modifier
                .height(itemHeight)
                .fillMaxWidth(),
            contentAlignment = itemAlignment
        ) {
            Text(
                text = format(item),
                modifier = Modifier.graphicsLayer {
                    scaleX = scale
                    scaleY = scale
                },
                fontSize = fontSize,
                fontWeight = fontWeight,
                color = if (isCenter) colors.selectedTextColor else colors.unselectedTextColor.copy(alpha = alpha)
            )
        }
    }
}
