package com.jalvirix.rumian.feature.sleep

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.sin

// Draws the ambient noise wave and its dB(A) level label.
@Composable
private fun SleepNoiseWaveBar(
    db: Int,
    measured: Boolean,
    animated: Boolean,
    note: String,
    ok: Boolean,
    modifier: Modifier = Modifier,
) {
    // Clamps to 0..140 so the label never shows a negative value. The colour buckets and intensity
    // below all read the clamped value.
    val safeDb = db.coerceIn(0, 140)
    // Maps 20..90 dB onto 0..1 to scale the wave's look.
    val intensity = ((safeDb - 20f) / 70f).coerceIn(0f, 1f)
    // Alpha stays in 0.14..0.25. At 55 dB, intensity is (55-20)/70 = 0.5, so alpha is 0.195,
    // stroke is 1.025 dp and amplitude is 2.15 dp.
    val waveAlpha by animateFloatAsState(
        targetValue = (0.14f + intensity * 0.11f).coerceIn(0.14f, 0.25f),
        animationSpec = tween(360, easing = FastOutSlowInEasing),
        label = "noise_wave_alpha",
    )
    val waveStroke by animateFloatAsState(
        targetValue = 0.85f + intensity * 0.35f,
        animationSpec = tween(360, easing = FastOutSlowInEasing),
        label = "noise_wave_stroke",
    )
    val waveAmplitude by animateFloatAsState(
        targetValue = 1.1f + intensity * 2.1f,
        animationSpec = tween(420, easing = FastOutSlowInEasing),
        label = "noise_wave_amplitude",
    )
    // Thresholds are inclusive upper bounds: 35 counts as quiet, 36 as moderate, and anything
    // above 65 as critical.
    val waveColor = when {
        safeDb <= 35 -> SleepImmersiveColors.NoiseQuiet
        safeDb <= 50 -> SleepImmersiveColors.NoiseModerate
        safeDb <= 65 -> SleepImmersiveColors.NoiseLoud
        else -> SleepImmersiveColors.NoiseCritical
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // When not animated, neither the wave nor the level label is composed, and no infinite
        // transition runs. Only the note can appear.
        if (animated) {
            val transition = rememberInfiniteTransition(label = "noise_wave")
            // 0 and 2π give the same sine value, so restarting each 2800 ms cycle causes no
            // visible jump.
            val wavePhase by transition.animateFloat(
                initialValue = 0f,
                targetValue = (2f * Math.PI).toFloat(),
                animationSpec = infiniteRepeatable(
                    animation = tween(2800, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart,
                ),
                label = "noise_wave_phase",
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(SleepDimens.NoiseWaveHeight),
                contentAlignment = Alignment.TopStart,
            ) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // The baseline sits at 58% of the height, a little below the middle.
                    val centerY = size.height * 0.58f
                    val amplitudePx = waveAmplitude.dp.toPx()
                    // About 1.9 cycles span the width. For example, a 380 px width gives a 200 px
                    // period.
                    val period = size.width / 1.9f
                    val waveSegments = Path()
                    var x = 0f
                    // The first point uses moveTo so the path does not begin with a line from the
                    // origin.
                    var started = false
                    // Points are sampled every 6 px. The last one can fall up to 6 px short of the
                    // right edge. With zero width, only moveTo runs and no line is drawn.
                    while (x <= size.width) {
                        val y = centerY + amplitudePx * sin((x / period) * (2f * Math.PI).toFloat() + wavePhase)
                        if (!started) {
                            waveSegments.moveTo(x, y)
                            started = true
                        } else {
                            waveSegments.lineTo(x, y)
                        }
                        x += 6f
                    }
                    drawPath(
                        path = waveSegments,
                        color = SleepImmersiveColors.OnNight.copy(alpha = waveAlpha),
                        style = Stroke(width = waveStroke.dp.toPx()),
                    )
                }
            }
            Row(
                modifier = Modifier.padding(top = SleepDimens.NoiseLabelTop),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(SleepDimens.NoiseInfoIcon)
                        .clip(CircleShape)
                        .background(SleepImmersiveColors.Surface.copy(alpha = 0.06f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "i",
                        color = SleepImmersiveColors.TextHint,
                        fontSize = 8.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 8.sp,
                    )
                }
                Spacer(modifier = Modifier.width(5.dp))
                Text(
                    text = if (measured) "环境声级" else "环境声级（估算）",
                    color = SleepImmersiveColors.TextSubtle.copy(alpha = 0.36f),
                    fontSize = SleepDimens.NoiseLabelText,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 12.sp,
                )
                Spacer(modifier = Modifier.width(6.dp))
                // The fixed width and tabular digits keep the row from shifting as the value
                // changes.
                Text(
                    text = "$safeDb dB(A)",
                    color = waveColor,
                    fontSize = SleepDimens.NoiseLabelText,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.End,
                    lineHeight = 12.sp,
                    style = TextStyle(fontFeatureSettings = "tnum"),
                    modifier = Modifier.width(58.dp),
                )
            }
        }
        // The top padding only separates the note from the level row, so it drops to zero when
        // that row is absent.
        if (note.isNotBlank()) {
            Text(
                text = note,
                color = if (ok) {
                    SleepImmersiveColors.TextSubtle.copy(alpha = 0.52f)
                } else {
                    SleepImmersiveColors.NoiseCritical.copy(alpha = 0.80f)
                },
                fontSize = SleepDimens.NoiseLabelText,
                fontWeight = FontWeight.Medium,
                lineHeight = 12.sp,
                modifier = Modifier.padding(top = if (animated) 5.dp else 0.dp),
            )
        }
    }
}
