/*
 * Suspends while the text alpha fades linearly to zero over 520 ms from its current value,
 * finishing before the 720 ms scrim fade.
 */
package com.jalvirix.rumian.feature.sleep

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

internal suspend fun animateTextFade(textAlpha: Animatable<Float, AnimationVector1D>) {
    textAlpha.animateTo(
        targetValue = 0f,
        animationSpec = tween(durationMillis = 520, delayMillis = 0, easing = LinearEasing)
    )
}
