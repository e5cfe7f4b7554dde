/*
 * Suspends while the scrim alpha eases to fully transparent over 720 ms with FastOutSlowInEasing.
 * It starts at once from whatever value the alpha holds.
 */
package com.jalvirix.rumian.feature.sleep

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

internal suspend fun animateScrimFade(scrimAlpha: Animatable<Float, AnimationVector1D>) {
    scrimAlpha.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = 720,
            delayMillis = 0,
            easing = FastOutSlowInEasing
        )
    )
}
