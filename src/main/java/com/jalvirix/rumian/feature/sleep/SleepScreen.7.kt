package com.jalvirix.rumian.feature.sleep

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job

/**
 * These accessors read or write the state holders. A read during composition or drawing subscribes
 * the caller to later changes.
 */
private fun HoldToStopButton_SnagSi8_lambda_74(state: MutableFloatState): Float = state.floatValue

private fun HoldToStopButton_SnagSi8_lambda_77(state: MutableState<Boolean>): Boolean = state.value

private fun HoldToStopButton_SnagSi8_lambda_78(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun HoldToStopButton_SnagSi8_lambda_80(state: MutableState<Boolean>): Boolean = state.value

private fun HoldToStopButton_SnagSi8_lambda_81(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun HoldToStopButton_SnagSi8_lambda_83(state: MutableState<Job?>): Job? = state.value

// Draws the ring of the hold-to-stop button; a fixed alpha is used while holding.
private fun HoldToStopButton_SnagSi8_lambda_97_lambda_96_lambda_95_lambda_94_lambda_93(
    scope: DrawScope,
    isHolding: MutableState<Boolean>,
    ringAlpha: State<Float>,
    ringColor: Color,
) {
    with(scope) {
        val strokeWidth = 2.dp.toPx()
        // The radius is reduced by half the stroke so the whole stroke stays inside the draw
        // bounds. For example, a 48dp box with a 2dp stroke gets a 23dp radius, so the outer edge
        // lands at 24dp.
        drawCircle(
            color = ringColor.copy(
                alpha = if (HoldToStopButton_SnagSi8_lambda_77(isHolding)) 0.22f
                else HoldToStopButton_SnagSi8_lambda_89(ringAlpha)
            ),
            radius = size.minDimension / 2f - strokeWidth / 2f,
            style = Stroke(strokeWidth),
        )
    }
}

@Composable
private fun HoldProgressBar(
    progress: Float,
    trackColor: Color,
    fillColor: Color,
    modifier: Modifier = Modifier,
) {
    // A 999dp corner radius exceeds half the 2dp height, so both ends are fully rounded.
    Box(
        modifier = modifier
            .width(70.dp)
            .height(2.dp)
            .clip(RoundedCornerShape(999.dp))
            .background(trackColor),
        contentAlignment = Alignment.TopStart,
    ) {
        // The fill width is the clamped progress fraction of the 70dp track, so 0.5 fills 35dp. A
        // value of 1.3 fills the bar and -0.2 leaves it empty.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .clip(RoundedCornerShape(999.dp))
                .background(fillColor),
        )
    }
}
