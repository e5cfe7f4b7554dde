/*
 * Draws one tab's title as single-line text, and a tap reports the tab's index through onTabClick.
 * Color and font size come from the caller, and only the weight depends on compact.
 */
package com.jalvirix.rumian.feature.discover

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/**
 * Clickable title of one tab in the WormTabBar; a tap calls [onTabClick] with the tab's index,
 * without a ripple.
 */
internal class WormTabLabel(
    private val compact: Boolean,
    private val onTabClick: (Int) -> Unit,
    private val index: Int,
    private val title: String,
    private val color: Color,
    private val animatedFontSize: TextUnit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Compact tabs use a lighter weight than full-size ones.
        val fontWeight = if (compact) FontWeight.SemiBold else FontWeight.Bold
        // Remembered so the same interaction source persists across recompositions of this label.
        val interactionSource = remember { MutableInteractionSource() }
        val labelModifier = Modifier
            .wrapContentWidth()
            .padding(vertical = 2.dp)
            .clickable(interactionSource = interactionSource, indication = null) { onTabClick(index) }
        // maxLines = 1 keeps a long title from wrapping inside the tab.
        Text(
            text = title,
            modifier = labelModifier,
            color = color,
            fontSize = animatedFontSize,
            fontWeight = fontWeight,
            maxLines = 1,
        )
    }
}
