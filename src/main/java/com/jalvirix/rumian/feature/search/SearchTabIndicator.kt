/*
 * Draws the tab indicator as a box filled with the given colour and rounded to the theme's pill
 * radius. It has no size modifier, so its size comes from where it is placed.
 */
package com.jalvirix.rumian.feature.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.jalvirix.rumian.core.ui.theme.SleepRadii

internal class SearchTabIndicator(
    private val indicatorColor: Color,
    private val radii: SleepRadii,
) {
    @Composable
    operator fun invoke() {
        Box(
            modifier = Modifier.background(
                color = indicatorColor,
                shape = RoundedCornerShape(radii.pill),
            ),
        )
    }
}
