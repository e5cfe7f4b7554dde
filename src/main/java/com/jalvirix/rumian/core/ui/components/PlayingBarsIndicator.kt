/*
 * Draws a small animated equalizer of three vertical bars whose heights pulse on their own. One
 * infinite transition drives three float animations, each with its own range and duration, and
 * each reverses at its ends, so the bars drift out of step. Each value is passed as a height
 * fraction to the private bar composable, which sizes its bar inside a fixed slot.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun PlayingBarsIndicator(color: Color, modifier: Modifier = Modifier) {
    // A single infinite transition owns all three animations, so they start together and keep
    // running while this composable stays in composition.
    val transition = rememberInfiniteTransition(label = "playing_bars")
    // Rises from 35% to full height over 420 ms, then reverses; because the other bars use 520 and
    // 460 ms, the three rarely line up.
    val bar1 by transition.animateFloat(
        initialValue = 0.35f,
        targetValue = 1f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(420, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse,
            ),
        label = "bar1",
    )
    // Starts high and falls while the first bar rises, so neighbouring bars move against each
    // other at first.
    val bar2 by transition.animateFloat(
        initialValue = 0.95f,
        targetValue = 0.4f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(520, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse,
            ),
        label = "bar2",
    )
    val bar3 by transition.animateFloat(
        initialValue = 0.45f,
        targetValue = 0.9f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(460, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse,
            ),
        label = "bar3",
    )

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PlayingBar(fraction = bar1, color = color)
        PlayingBar(fraction = bar2, color = color)
        PlayingBar(fraction = bar3, color = color)
    }
}

@Composable
private fun PlayingBar(fraction: Float, color: Color) {
    // The outer box fixes each slot at 2.5 dp by 18 dp, so the row keeps its size while the bars
    // animate. The inner bar is centered, so a fraction of 0.5 gives a 9 dp bar with 4.5 dp free
    // above and below.
    Box(
        modifier = Modifier
            .width(2.5.dp)
            .height(18.dp),
        contentAlignment = Alignment.Center,
    ) {
        // A 999 dp radius is far more than half the bar width, so both ends are fully rounded.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(18.dp * fraction)
                .background(color = color, shape = RoundedCornerShape(999.dp)),
        )
    }
}
