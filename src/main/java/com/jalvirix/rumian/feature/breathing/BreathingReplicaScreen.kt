/*
 * Draws a full-screen breathing session: an animated background driven by the breath scale, phase,
 * time and hint text, and an optional hold-to-exit gesture with a small progress bar. The caller's
 * breathScale and visualProgress are normalized and eased into the values passed to
 * BreathingSessionBackground. A non-null preparation countdown switches to a
 * countdown-and-instruction layout and turns the gesture off. During a hold, frame-driven
 * coroutines write the shared holdProgress state, which the bar reads. The holdJob handle is
 * cancelled before each new job is launched, so only one job at a time runs the fill or the
 * rewind. Text and background colors are all derived from the accent by linear color mixing.
 */
package com.jalvirix.rumian.feature.breathing

import android.view.SoundEffectConstants
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Composable
fun BreathingReplicaScreen(
    phaseText: String,
    timeText: String,
    hintText: String,
    breathScale: Float,
    modifier: Modifier = Modifier,
    visualProgress: Float = 1f,
    preparationCountdownText: String? = null,
    preparationInstructionText: String? = null,
    holdEnabled: Boolean = false,
    onHoldToExitConfirmed: () -> Unit = {},
    accent: Color = BreathingSessionFallbackAccent
) {
    // The gesture handler outlives recompositions, so it reads the callback through this state to
    // always invoke the latest lambda without restarting pointerInput.
    val currentOnHoldToExitConfirmed = rememberUpdatedState(onHoldToExitConfirmed)
    val colorSet = remember(accent) { accent.toBreathingReplicaColors() }
    val haptic = LocalHapticFeedback.current
    val view = LocalView.current
    val coroutineScope = rememberCoroutineScope()
    // Fill fraction in 0..1, written by the fill and rewind loops and read by HoldProgressBar.
    val holdProgress = remember { mutableFloatStateOf(0f) }
    var holdPressed by remember { mutableStateOf(false) }
    // Set by the fill loop so the release branch knows whether to rewind the bar or just clear it.
    var holdCompleted by remember { mutableStateOf(false) }
    var holdJob by remember { mutableStateOf<Job?>(null) }
    val isPreparation = preparationCountdownText != null
    // The 0.001 threshold keeps the bar shown, and the timer hidden, until the rewind animation
    // has nearly reached zero.
    val holdVisible = holdPressed || holdProgress.floatValue > 0.001f
    val holdProgressAlpha by animateFloatAsState(
        targetValue = if (holdVisible) 1f else 0f,
        animationSpec = tween(180),
        label = "breathing_hold_progress_alpha"
    )

    // Stops any in-flight fill or rewind job when the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            holdJob?.cancel()
        }
    }

    // The gesture is attached only when holding is enabled outside preparation; the pointerInput
    // keys restart the handler if either flag changes.
    val gestureModifier = if (holdEnabled && !isPreparation) {
        Modifier.pointerInput(holdEnabled, isPreparation) {
            awaitEachGesture {
                holdCompleted = false
                // The press is taken even if something else already consumed it, then consumed
                // here so other handlers ignore it.
                val down = awaitFirstDown(requireUnconsumed = false)
                down.consume()
                holdPressed = true
                holdProgress.floatValue = 0f
                view.playSoundEffect(SoundEffectConstants.CLICK)
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                holdJob?.cancel()
                // The fill loop runs in the composition scope rather than the gesture scope, so it
                // keeps ticking while this handler suspends below waiting for release.
                holdJob = coroutineScope.launch {
                    val start = withFrameNanos { it }
                    while (isActive) {
                        val now = withFrameNanos { it }
                        // Elapsed nanoseconds are converted to milliseconds and divided by 900;
                        // for example, 450 ms after the first frame gives 0.5.
                        val value = ((now - start) / 1_000_000f / HOLD_TO_EXIT_DURATION_MS)
                            .coerceIn(0f, 1f)
                        holdProgress.floatValue = value
                        // State is reset before the callback runs, so the bar is already hidden if
                        // the callback navigates away.
                        if (value >= 1f) {
                            holdCompleted = true
                            holdPressed = false
                            holdProgress.floatValue = 0f
                            currentOnHoldToExitConfirmed.value.invoke()
                            break
                        }
                    }
                }

                // Suspends until the finger lifts or the gesture is cancelled, while the fill
                // coroutine keeps running.
                waitForUpOrCancellation()
                // Freezes progress where it is; after a completed hold the job has already
                // finished.
                holdJob?.cancel()
                if (!holdCompleted) {
                    holdPressed = false
                    holdJob = coroutineScope.launch {
                        // The rewind scales down from the value at release: released at 0.6, after
                        // 90 of 180 ms the bar shows 0.6 × 0.5 = 0.3.
                        val startValue = holdProgress.floatValue
                        val startedAt = withFrameNanos { it }
                        while (isActive) {
                            val now = withFrameNanos { it }
                            val elapsed = (now - startedAt) / 1_000_000f
                            val rawProgress = (elapsed / HOLD_CANCEL_BACK_DURATION_MS)
                                .coerceIn(0f, 1f)
                            holdProgress.floatValue = startValue * (1f - rawProgress)
                            if (rawProgress >= 1f) {
                                holdProgress.floatValue = 0f
                                break
                            }
                        }
                    }
                } else {
                    // On a completed hold the fill loop already zeroed progress, so no rewind
                    // runs.
                    holdProgress.floatValue = 0f
                }
            }
        }
    } else {
        Modifier
    }

    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .then(gestureModifier)
    ) {
        // Background effects stay at zero during preparation; otherwise the caller's progress is
        // clamped.
        val safeProgress = if (isPreparation) 0f else visualProgress.coerceIn(0f, 1f)
        // Maps breathScale from 0.965..1.035 onto 0..1; for example, 1.0 gives 0.035 / 0.07 = 0.5.
        val ballProgress = ((breathScale - MIN_BREATHING_BALL_SCALE) /
                (MAX_BREATHING_BALL_SCALE - MIN_BREATHING_BALL_SCALE))
            .coerceIn(0f, 1f)
        val inverseProgress = 1f - ballProgress
        // Smoothstep easing: 0.25 becomes 0.0625 × 2.5 ≈ 0.156, while 0.5 stays 0.5.
        val smoothProgress = ballProgress * ballProgress * (3f - 2f * ballProgress)
        // Zero until visualProgress passes 0.72, then it ramps to 1; for example, 0.86 gives 0.14
        // / 0.28 = 0.5.
        val layerFade = ((safeProgress - ORB_INITIAL_EFFECT_ALPHA) /
                (1f - ORB_INITIAL_EFFECT_ALPHA))
            .coerceIn(0f, 1f)
        // Ranges from 0.985 (empty ball, no fade) up to 1.618 (full ball, full fade).
        val expansionScale = (1f + smoothProgress * (1.618f - 1f)) * (0.985f + layerFade * 0.015f)

        // The ring uses the inverse of the ball, so it contracts as the ball grows.
        BreathingSessionBackground(
            modifier = Modifier.fillMaxSize(),
            breath = ballProgress,
            ringProgress = inverseProgress,
            centerScale = expansionScale,
            effectAlpha = if (isPreparation) 0f else safeProgress,
            baseColor = colorSet.baseColor,
            glowColor = colorSet.glowColor
        )

        // In preparation mode, only the countdown and instruction are drawn.
        if (preparationCountdownText != null) {
            Text(
                text = preparationCountdownText,
                color = colorSet.primaryText.copy(alpha = 0.22f),
                fontSize = 72.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.SansSerif,
                textAlign = TextAlign.Center,
                lineHeight = 72.sp,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = maxHeight * 0.295f)
            )

            Text(
                text = preparationInstructionText.orEmpty(),
                color = colorSet.primaryText.copy(alpha = 0.50f),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = maxHeight * 0.470f)
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp)
            )

            // Leaves the BoxWithConstraints content early, skipping the phase, timer, bar and
            // hint.
            return@BoxWithConstraints
        }

        // The offset is relative to the center: 0.458 - 0.5 lifts the text by 4.2% of the height,
        // and it is nudged right by 2% of the width.
        Text(
            text = phaseText,
            color = colorSet.primaryText.copy(alpha = 0.93f),
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Medium),
            textAlign = TextAlign.Center,
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .offset(x = maxWidth * 0.02f, y = maxHeight * (PHASE_TEXT_Y_RATIO - 0.5f))
                .padding(horizontal = 32.dp)
        )

        // While a hold is shown, the timer is dropped and the progress bar takes its place near
        // the bottom.
        if (!holdVisible) {
            Text(
                text = timeText,
                color = colorSet.primaryText.copy(alpha = 0.76f),
                fontSize = 36.sp,
                fontWeight = FontWeight.Light,
                fontFamily = FontFamily.SansSerif,
                letterSpacing = 0.sp,
                textAlign = TextAlign.Center,
                lineHeight = 36.sp,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = maxHeight * TIME_TEXT_Y_RATIO)
            )
        }

        HoldProgressBar(
            progress = holdProgress.floatValue,
            baseColor = colorSet.primaryText.copy(alpha = 0.15f),
            fillColor = colorSet.primaryText,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = maxHeight * HOLD_PROGRESS_Y_RATIO)
                .alpha(holdProgressAlpha)
        )

        // The hint is brightened during a hold.
        Text(
            text = hintText,
            color = colorSet.primaryText.copy(alpha = if (holdVisible) 0.58f else 0.34f),
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Normal),
            textAlign = TextAlign.Center,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = maxHeight * HINT_TEXT_Y_RATIO)
        )
    }
}

/**
 * A 70 × 2 dp track with a fill whose width is the progress fraction; the 999 dp corner radius
 * fully rounds both ends.
 */
@Composable
private fun HoldProgressBar(
    progress: Float,
    baseColor: Color,
    fillColor: Color,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .width(70.dp)
            .height(2.dp)
            .clip(RoundedCornerShape(999.dp))
            .background(baseColor)
    ) {
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .clip(RoundedCornerShape(999.dp))
                .background(fillColor)
        )
    }
}

/**
 * The Y ratios are fractions of the available height, used as top offsets or, for the phase text,
 * as an offset from the center.
 */
private const val PHASE_TEXT_Y_RATIO = 0.458f
private const val TIME_TEXT_Y_RATIO = 0.828f
private const val HINT_TEXT_Y_RATIO = 0.932f
private const val HOLD_PROGRESS_Y_RATIO = 0.895f
private const val MIN_BREATHING_BALL_SCALE = 0.965f
private const val MAX_BREATHING_BALL_SCALE = 1.035f
/**
 * Hold time needed to confirm the exit, and the duration of the rewind after an early release.
 */
private const val HOLD_TO_EXIT_DURATION_MS = 900L
private const val HOLD_CANCEL_BACK_DURATION_MS = 180f
/**
 * The visualProgress value below which layerFade stays at zero.
 */
private const val ORB_INITIAL_EFFECT_ALPHA = 0.72f

/**
 * An accent at or below 0.01 alpha falls back to the default accent; any other accent is made
 * fully opaque before mixing.
 */
private fun Color.toBreathingReplicaColors(): BreathingReplicaColors {
    val baseAccent = if (alpha <= 0.01f) BreathingSessionFallbackAccent else copy(alpha = 1f)
    val baseColor = mixColor(BreathingSessionBase, baseAccent, 0.34f)
    val glowColor = mixColor(Color.White, baseAccent, 0.62f)
    // The text color is 90% the fallback text color and 10% the glow color.
    val primaryText = mixColor(BreathingSessionFallbackText, glowColor, 0.10f)
    return BreathingReplicaColors(
        baseColor = baseColor,
        glowColor = glowColor,
        primaryText = primaryText
    )
}

/**
 * Interpolates each channel, alpha included, linearly; with a fraction of 0.34 the result is 66%
 * start plus 34% end, and the fraction is clamped to 0..1 first.
 */
private fun mixColor(start: Color, end: Color, fraction: Float): Color {
    val t = fraction.coerceIn(0f, 1f)
    val inverse = 1f - t
    return Color(
        red = start.red * inverse + end.red * t,
        green = start.green * inverse + end.green * t,
        blue = start.blue * inverse + end.blue * t,
        alpha = start.alpha * inverse + end.alpha * t
    )
}

/**
 * Shared palette values from BreathingVisualColors, used as mixing endpoints and as the default
 * accent.
 */
private val BreathingSessionFallbackText = BreathingVisualColors.sessionText
private val BreathingSessionBase = BreathingVisualColors.sessionBase
private val BreathingSessionFallbackAccent = BreathingVisualColors.sessionFallbackAccent
