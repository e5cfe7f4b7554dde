/*
 * Draws a horizontal seek bar on a Canvas: a row of short rounded segments, filled up to the
 * current progress, and a bordered square thumb carrying a percentage or custom label. A drag
 * anywhere on the bar maps the pointer's x to an integer in 0..max through calculateProgress. That
 * value updates a locally held progress, so the drawing follows the finger, and is reported
 * through onProgressChanged. A new progress from the caller replaces the local value, and the
 * width recorded by onSizeChanged is what the drag handler divides by.
 */
package com.jalvirix.rumian.feature.player.component.volume

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

private val THUMB_SIZE = 24.dp
private val BORDER_WIDTH = 1.dp
private val CORNER_RADIUS = 4.dp
private val TEXT_SIZE = 10.sp

@Composable
fun StripedSeekBar(
    progress: Int,
    max: Int,
    enabled: Boolean,
    activeColor: Color,
    modifier: Modifier = Modifier,
    height: Dp = 28.dp,
    stripeSpacing: Dp = 1.5.dp,
    barFraction: Float = 0.3f,
    stripeWidth: Dp = 1.5.dp,
    inactiveColor: Color = Color(0xFFE3E7F0),
    stripeColor: Color = Color.Transparent,
    thumbColor: Color = Color.White,
    label: String? = null,
    onProgressChanged: (Int) -> Unit,
) {
    val density = LocalDensity.current

    // Keyed on density and spacing, so the pixel value is recomputed only when either changes.
    val stripeSpacingPx by remember(density, stripeSpacing) {
        derivedStateOf { with(density) { stripeSpacing.toPx() } }
    }
    // Gaps are twice the segment length: with 1.5dp at density 2, each 9px period draws a 3px
    // segment and leaves a 6px gap.
    val stripeDrawGap = stripeSpacingPx * 2f

    val stripeWidthPx by remember(density, stripeWidth) {
        derivedStateOf { with(density) { stripeWidth.toPx() } }
    }

    // When disabled, the fill keeps its hue but drops to 35% alpha.
    val filledColor = remember(enabled, activeColor) {
        if (enabled) activeColor else activeColor.copy(alpha = 0.35f)
    }

    val thumbBorderColor = if (enabled) Color(0xFF2B2F36) else Color(0xFFB8BFCC)
    val labelColor = if (enabled) Color(0xFF2B2F36) else Color(0xFFB8BFCC)

    var componentWidth by remember { mutableStateOf(0f) }
    // The inner remember(progress) makes a fresh holder, seeded with progress clamped to 0..max,
    // whenever the caller's progress changes. rememberUpdatedState lets the long-lived drag lambda
    // reach the newest holder.
    val localProgress by rememberUpdatedState(remember(progress) { mutableStateOf(progress.coerceIn(0, max)) })
    val currentOnProgressChanged by rememberUpdatedState(onProgressChanged)

    val textMeasurer = rememberTextMeasurer()
    val labelTextStyle = remember(labelColor) {
        TextStyle(color = labelColor, fontSize = TEXT_SIZE, textAlign = TextAlign.Center)
    }

    Canvas(
        modifier = modifier
            .height(height)
            .fillMaxWidth()
            .onSizeChanged { componentWidth = it.width.toFloat() }
            .pointerInput(max) {
                detectDragGestures { change, _ ->
                    val newValue = calculateProgress(max, componentWidth, change.position.x)
                    // Moves that stay within the same integer step neither redraw nor call back.
                    if (newValue != localProgress.value) {
                        localProgress.value = newValue
                        currentOnProgressChanged(newValue)
                    }
                }
            }
    ) {
        // ── Stripes + active bar ──────────────────────────────────────────────
        val barWidth = size.width
        val barHeight = size.height
        // For example, progress 30 of max 100 on a 300px bar fills 90px.
        val filledWidth = (localProgress.value.toFloat() / max * barWidth).coerceIn(0f, barWidth)
        val stripeHeight = barHeight * barFraction
        val stripeY = (barHeight - stripeHeight) / 2f

        var x = 0f
        // Each segment's colour depends on its start x, so a segment straddling filledWidth is
        // drawn fully filled. A 20px bar gives segments at 0–3, 9–12 and 18–20, the last one
        // clipped to the bar.
        while (x < barWidth) {
            val segmentEnd = (x + stripeSpacingPx).coerceAtMost(barWidth)
            drawRoundRect(
                color = if (x < filledWidth) filledColor else inactiveColor,
                topLeft = Offset(x, stripeY),
                size = Size(segmentEnd - x, stripeHeight),
                cornerRadius = CornerRadius(stripeWidthPx),
            )
            val gapStart = x + stripeSpacingPx
            // Stops once a segment has reached the right edge, so no zero-width gap is drawn.
            if (gapStart >= barWidth) break
            x = (gapStart + stripeDrawGap).coerceAtMost(barWidth)
            // The gap is painted only for a visible stripeColor; the default transparent colour
            // leaves it empty.
            if (stripeColor.alpha > 0f) {
                drawRect(stripeColor, Offset(gapStart, stripeY), Size(x - gapStart, stripeHeight))
            }
        }

        // ── Thumb + % label ───────────────────────────────────────────────────
        val thumbPx = with(density) { THUMB_SIZE.toPx() }
        val borderPx = with(density) { BORDER_WIDTH.toPx() }
        val cornerPx = with(density) { CORNER_RADIUS.toPx() }
        val halfThumb = thumbPx / 2f

        // Clamped so the thumb stays inside the bar. With a 48px thumb the centre stays within
        // 24..width−24, so progress 0 still shows the whole thumb.
        val thumbCenterX = filledWidth.coerceIn(halfThumb, barWidth - halfThumb)
        val thumbTop = size.height / 2f - halfThumb
        val thumbLeft = thumbCenterX - halfThumb

        // Outer rounded square (border ring)
        drawRoundRect(
            color = thumbBorderColor,
            topLeft = Offset(thumbLeft, thumbTop),
            size = Size(thumbPx, thumbPx),
            cornerRadius = CornerRadius(cornerPx)
        )

        // Inner filled rounded square
        val innerSize = thumbPx - borderPx * 2f
        // Inset by the border on every side so the outer square shows as a ring; the inner corner
        // radius shrinks by the same amount but never goes below zero.
        drawRoundRect(
            color = thumbColor,
            topLeft = Offset(thumbLeft + borderPx, thumbTop + borderPx),
            size = Size(innerSize, innerSize),
            cornerRadius = CornerRadius((cornerPx - borderPx).coerceAtLeast(0f))
        )

        // % label centered on the thumb
        val percent = (localProgress.value.toFloat() / max * 100).toInt().coerceIn(0, 100)
        val labelResult = textMeasurer.measure(
            text = label ?: "$percent%",
            style = labelTextStyle
        )
        // Centres the measured text on the thumb's centre both ways.
        drawText(
            textLayoutResult = labelResult,
            topLeft = Offset(
                x = thumbCenterX - labelResult.size.width / 2f,
                y = thumbTop + halfThumb - labelResult.size.height / 2f
            )
        )
    }
}

/**
 * Returns 0 until a width is known. Otherwise the x fraction is scaled by max, clamped and
 * rounded: x=155 on 300px with max 10 gives 5.17, so 5; a drag past either edge gives 0 or max.
 */
private fun calculateProgress(max: Int, componentWidth: Float, x: Float): Int {
    if (componentWidth <= 0f) return 0
    val ratio = x / componentWidth
    return (ratio * max).coerceIn(0f, max.toFloat()).roundToInt()
}
