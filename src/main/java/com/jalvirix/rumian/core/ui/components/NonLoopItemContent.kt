/*
 * Draws one row of a non-looping lazy wheel. The parent list calls invoke with the row index. The
 * row compares that index with the shared selectedIndex state to pick its scale, size, weight and
 * color. Reading that state in composition makes every visible row recompose when the selection
 * moves, so the highlight follows the wheel.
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

// Row of a non-looping wheel; the selected row is enlarged, bold and fully opaque.
internal class NonLoopItemContent<T>(
    private val items: List<T>,
    private val selectedFontSize: TextUnit,
    private val unselectedFontSize: TextUnit,
    private val itemHeight: Dp,
    private val itemAlignment: Alignment,
    private val selectedIndex: State<Int>,
    private val format: (T) -> String,
    private val colors: MeridiemTimeWheelPickerColors,
) {

    /**
     * Takes the LazyItemScope so it can be called from a lazy list item, but the scope itself is
     * not used.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // Reading .value here subscribes this row to selection changes.
        val isSelected = index == selectedIndex.value
        // Springs between 1 and 1.06 instead of jumping, so a row that gains or loses selection
        // grows or shrinks smoothly. Font size and weight switch at once.
        val scale by animateFloatAsState(
            targetValue = if (isSelected) 1.06f else 1f,
            animationSpec = spring<Float>(
                dampingRatio = 0.82f,
                stiffness = 420f,
            ),
            label = "meridiemWheelScale",
        )
        // Only unselected rows use this alpha. The selected color is applied as given.
        val contentAlpha = if (isSelected) 1f else 0.32f
        val contentFontSize = if (isSelected) selectedFontSize else unselectedFontSize
        val fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium

        Box(
            modifier = Modifier
                .height(itemHeight)
                .fillMaxWidth(),
            contentAlignment = itemAlignment,
        ) {
            Text(
                text = format(item),
                modifier = Modifier
                    .graphicsLayer {
                        // Scaling in the graphics layer does not change layout, so the enlarged
                        // text never pushes the row past itemHeight.
                        scaleX = scale
                        scaleY = scale
                    },
                color = if (isSelected) {
                    colors.selectedTextColor
                } else {
                    colors.unselectedTextColor.copy(alpha = contentAlpha)
                },
                fontSize = contentFontSize,
                fontWeight = fontWeight,
            )
        }
    }
}
