package com.jalvirix.rumian.feature.sleep

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val SleepIntroSolid = SleepImmersiveColors.introBackground

// Fades the greeting text in over a solid scrim, then fades both out and reports completion.
@Composable
private fun SleepGreetingOverlay(text: String, onFinished: () -> Unit) {
    val textAlpha = remember { Animatable(0f) }
    val scrimAlpha = remember { Animatable(1f) }

    LaunchedEffect(Unit) {
        // Wait two frames so the first composition is on screen before animating.
        withFrameNanos { }
        withFrameNanos { }
        textAlpha.animateTo(1f, animationSpec = tween(360, easing = LinearEasing))
        delay(1_050)

        // Both fades run at once. The scrim starts 350 ms later and lasts 2,000 ms, so it ends at
        // 2,350 ms, well after the text is gone at 1,025 ms.
        val textFade = launch {
            textAlpha.animateTo(0f, animationSpec = tween(1_025, easing = SleepCurveEase))
        }
        val scrimFade = launch {
            delay(350)
            scrimAlpha.animateTo(0f, animationSpec = tween(2_000, easing = SleepCurveEase))
        }
        // onFinished fires only after both fades finish. If the overlay leaves composition first,
        // the effect is cancelled and onFinished never fires.
        textFade.join()
        scrimFade.join()
        onFinished()
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(SleepIntroSolid.copy(alpha = scrimAlpha.value)),
        )
        Text(
            text = text,
            modifier = Modifier.graphicsLayer {
                alpha = textAlpha.value
                // ModulateAlpha applies alpha while drawing, with no offscreen layer.
                compositingStrategy = CompositingStrategy.ModulateAlpha
            },
            color = SleepImmersiveColors.textSubtle,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Normal),
        )
    }
}

/**
 * Maps progress linearly onto 0..1 between start and endInclusive, clamped. For example, progress
 * 0.5 with start 0.25 and endInclusive 0.75 gives 0.5.
 */
private fun stagedAlpha(progress: Float, start: Float, endInclusive: Float): Float {
    return ((progress - start) / (endInclusive - start)).coerceIn(0f, 1f)
}
