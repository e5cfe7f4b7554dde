/*
 * Shows a tab's label as clickable text. The caller supplies its colour and animated size and
 * weight, and a tap reports the tab through onTabSelected.
 */
package com.jalvirix.rumian.feature.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import com.jalvirix.rumian.core.ui.theme.SleepSpacing

internal class SearchTabLabel(
    private val tab: SearchTab,
    private val textColor: Color,
    private val animatedFontSize: TextUnit,
    private val animatedFontWeight: FontWeight,
    private val spacing: SleepSpacing,
    private val onTabSelected: (SearchTab) -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Remembered so the clickable keeps one interaction source across recompositions.
        val interactionSource = remember { MutableInteractionSource() }
        // Rebuilt only when the callback or the tab changes, so the click lambda stays stable
        // between recompositions.
        val onClick = remember(onTabSelected, tab) { { onTabSelected(tab) } }

        Text(
            text = tab.label,
            modifier = Modifier
                .padding(vertical = spacing.xxs)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onClick,
                ),
            color = textColor,
            fontSize = animatedFontSize,
            fontWeight = animatedFontWeight,
        )
    }
}
