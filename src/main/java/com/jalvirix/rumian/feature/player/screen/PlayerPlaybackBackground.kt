/*
 * Draws the full-screen player background for each PlayerBackgroundUi variant: a vertical color
 * gradient, or a story image that slowly zooms in and out under a dark scrim. The private helper
 * owns the endless scale animation and feeds the current scale into the image's graphics layer.
 */
package com.jalvirix.rumian.feature.player.screen

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage
import com.jalvirix.rumian.feature.player.model.PlayerBackgroundUi

@Composable
fun PlayerPlaybackBackground(
    background: PlayerBackgroundUi,
    modifier: Modifier = Modifier,
) {
    when (background) {
        is PlayerBackgroundUi.Gradient -> {
            // The top color holds down to 72% of the height, turning slightly translucent there,
            // then blends into two fixed light tints at 88% and at the bottom edge.
            val gradient = Brush.verticalGradient(
                0f to background.topColor,
                0.72f to background.topColor.copy(alpha = 0.98f),
                0.88f to Color(0xFFCFE1FF),
                1f to Color(0xFFF5F9FF),
            )
            Box(modifier = modifier.fillMaxSize().background(gradient))
        }

        is PlayerBackgroundUi.Story -> {
            ContentImageBreathingBackground(
                imageRef = background.imageRef,
                legacyUrl = background.legacyUrl,
                modifier = modifier.fillMaxSize(),
            )

            // This scrim is emitted after the image, so in a stacking parent it paints over it. It
            // darkens the top (0.45) and bottom (0.55) more than the middle (0.12), and it uses a
            // fresh Modifier, so the caller's modifier does not reach it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            0f to Color.Black.copy(alpha = 0.45f),
                            0.45f to Color.Black.copy(alpha = 0.12f),
                            1f to Color.Black.copy(alpha = 0.55f),
                        )
                    )
            )
        }
    }
}

@Composable
private fun ContentImageBreathingBackground(
    imageRef: ImageResourceRef?,
    legacyUrl: String,
    modifier: Modifier = Modifier,
    scaleFrom: Float = 1f,
    scaleTo: Float = 1.12f,
    durationMillis: Int = 12000,
    alpha: Float = 1f,
) {
    val infinite = rememberInfiniteTransition("content_image_bg_infinite")

    // Reverse mode runs the scale from 1.0 to 1.12 over 12 s and then back again, so with the
    // defaults one full zoom cycle takes 24 s with no jump at the ends.
    val scale by infinite.animateFloat(
        initialValue = scaleFrom,
        targetValue = scaleTo,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = durationMillis),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "content_image_bg_scale",
    )

    SecureAsyncImage(
        imageRef = imageRef,
        contentDescription = null,
        fallbackUrl = legacyUrl,
        contentScale = ContentScale.Crop,
        modifier = modifier
            .graphicsLayer {
                // Reading scale inside the graphicsLayer block means each animation frame updates
                // only the layer, not the image's composition.
                scaleX = scale
                scaleY = scale
            }
            .alpha(alpha),
    )
}
