/*
 * Draws small translucent white tick marks across a slider track at given fractions of its width,
 * but only when showAnchors is set. Each fraction is scaled over the width left after
 * SliderEdgePadding on both sides, then shifted by that padding and turned into dp. It runs in the
 * track's BoxWithConstraintsScope to read the maximum width and align each marker vertically
 * centred.
 */
package com.jalvirix.rumian.feature.player.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

internal class NonLinearDurationSliderAnchors(
    private val showAnchors: Boolean,
    private val anchorPositions: List<Float>,
) {
    @Composable
    operator fun invoke(maxBox: BoxWithConstraintsScope) {
        if (showAnchors) {
            val density = LocalDensity.current
            val horizontalPaddingPx = with(density) { SliderEdgePadding.toPx() }
            // For example, a 300 px box with 16 px padding leaves 268 px, so fraction 0.5 lands at
            // 134 + 16 = 150 px; the floor of 1 keeps the width positive when the box is narrower
            // than both paddings.
            val usableWidth =
                (maxBox.constraints.maxWidth - (horizontalPaddingPx * 2f))
                    .coerceAtLeast(1f)
            anchorPositions.forEach { fraction ->
                val anchorOffsetPx = fraction * usableWidth
                val marginDp = with(density) { (anchorOffsetPx + horizontalPaddingPx).toDp() }
                with(maxBox) {
                    Box(
                        Modifier
                            .offset(x = marginDp - AnchorMarkerWidth / 2, y = 0.dp)
                            .align(Alignment.CenterStart)
                            .width(AnchorMarkerWidth)
                            .height(AnchorMarkerHeight)
                            .background(
                                color = Color.White.copy(alpha = 0.55f),
                                shape = RoundedCornerShape(1.dp),
                            )
                    )
                }
            }
        }
    }
}
