package com.jalvirix.rumian.feature.sleep

import android.view.HapticFeedbackConstants
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This button calls onStop only after a continuous 900 ms hold, showing progress in the bar above.
 * Releasing earlier cancels the hold.
 */
@Composable
private fun HoldToStopButton(
    onStop: () -> Unit,
    ringColor: Color,
    iconColor: Color,
    progressColor: Color,
    trackColor: Color,
    textColor: Color,
) {
    val haptic = LocalHapticFeedback.current
    val view = LocalView.current
    val scope = rememberCoroutineScope()
    var progress by remember { mutableFloatStateOf(0.0f) }
    var pressing by remember { mutableStateOf(false) }
    var completed by remember { mutableStateOf(false) }
    var holdJob by remember { mutableStateOf<Job?>(null) }
    val stopScale by animateFloatAsState(
        targetValue = if (pressing) 0.930000f else 1.000000f,
        animationSpec = tween(120),
        label = "holdStopScale",
    )
    // The bar stays visible after release until progress is back at zero, then fades out over 180
    // ms.
    val progressVisible = pressing || progress > 0.000000f
    val progressAlpha by animateFloatAsState(
        targetValue = if (progressVisible) 1.000000f else 0.000000f,
        animationSpec = tween(180),
        label = "holdProgressAlpha",
    )
    val infiniteTransition = rememberInfiniteTransition(label = "stopBreathe")
    val rippleScale by infiniteTransition.animateFloat(
        initialValue = 1.000000f,
        targetValue = 1.580000f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 2400,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Restart,
        ),
        label = "stopRippleScale",
    )
    // This shares the 2400 ms linear cycle with rippleScale, so the ripple is fully transparent at
    // 1.58x. The restart to 1x at alpha 0.1 is then not seen as a jump.
    val rippleAlpha by infiniteTransition.animateFloat(
        initialValue = 0.100000f,
        targetValue = 0.000000f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 2400,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Restart,
        ),
        label = "stopRippleAlpha",
    )
    // This pulses between 0.10 and 0.18 every 1800 ms each way. While pressed, the ring is pinned
    // at the 0.18 peak.
    val ringAlpha by infiniteTransition.animateFloat(
        initialValue = 0.100000f,
        targetValue = 0.180000f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1800,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "stopRingAlpha",
    )
    val holdDurationMs = 900L
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        HoldProgressBar(
            progress,
            progressColor,
            trackColor,
            Modifier
                .padding(bottom = 24.0.dp)
                .alpha(progressAlpha),
        )
        Box(
            modifier = Modifier.size(SleepDimens.StopSize + 26.0.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Breathing ripple is hidden while the button is held.
            if (!pressing) {
                Canvas(
                    modifier = Modifier
                        .size(SleepDimens.StopSize)
                        .scale(rippleScale)
                        .alpha(rippleAlpha),
                ) {
                    drawCircle(
                        color = ringColor.copy(alpha = 0.700000f),
                        style = androidx.compose.ui.graphics.drawscope.Stroke(
                            width = 1.400000f.dp.toPx(),
                        ),
                    )
                }
            }
            Box(
                modifier = Modifier
                    .size(SleepDimens.StopSize)
                    .scale(stopScale)
                    .pointerInput(Unit) {
                        awaitEachGesture {
                            val down = awaitFirstDown()
                            completed = false
                            pressing = true
                            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                            // The job runs in the composition scope, not the gesture scope, so the
                            // countdown keeps going while this block waits for pointer events
                            // below. It is kept in holdJob so an early release can cancel it.
                            holdJob = scope.launch {
                                val frameMs = 16L
                                var elapsed = 0L
                                // Progress is counted in 16 ms delay steps, not wall-clock time.
                                // 900 ms takes 57 steps (912 ms), so the last value is clamped to
                                // 1.0.
                                while (elapsed < holdDurationMs && pressing) {
                                    delay(frameMs)
                                    elapsed += frameMs
                                    progress = (elapsed.toFloat() / holdDurationMs.toFloat()).coerceIn(
                                        0.0f,
                                        1.0f,
                                    )
                                }
                                // The loop also exits when a release clears pressing. Only a full
                                // count with the finger still down stops the session.
                                if (elapsed >= holdDurationMs && pressing) {
                                    // completed is set before pressing is cleared, so the release
                                    // handling below skips its own reset.
                                    completed = true
                                    pressing = false
                                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                    onStop()
                                    // The bar is held full for 120 ms, then reset here, because
                                    // the release path leaves progress alone once completed is
                                    // true.
                                    delay(120L)
                                    progress = 0.0f
                                }
                            }
                            // Track the pressed pointer until it is lifted.
                            do {
                                val event = awaitPointerEvent()
                                // Only the pointer that started the gesture is tracked. The wait
                                // ends when that pointer is lifted or no longer appears in the
                                // event.
                                val change = event.changes.firstOrNull { it.id == down.id }
                                change?.consume()
                            } while (change != null && change.pressed)
                            // An early release stops the countdown and empties the bar at once.
                            if (!completed) {
                                pressing = false
                                holdJob?.cancel()
                                progress = 0.0f
                            }
                            // This clears the flag for the next gesture, so a finished hold never
                            // suppresses the reset of a later one.
                            completed = false
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                Canvas(modifier = Modifier.matchParentSize()) {
                    val inset = 10.0.dp.toPx()
                    // The radius leaves a 10 dp gap inside the button on every side.
                    drawCircle(
                        ringColor.copy(alpha = if (pressing) 0.180000f else ringAlpha),
                        (size.minDimension - inset * 2.000000f) / 2.000000f,
                        center = center,
                        style = androidx.compose.ui.graphics.drawscope.Stroke(
                            1.000000f.dp.toPx(),
                        ),
                    )
                }
                AppIcon(
                    AppIcons.stop,
                    "长按结束睡眠",
                    tint = iconColor,
                    size = SleepDimens.StopIcon,
                )
            }
        }
        Text(
            text = "长按结束",
            color = textColor,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
            modifier = Modifier.padding(top = 12.0.dp),
        )
    }
}
