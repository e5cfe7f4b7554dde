package com.jalvirix.rumian.feature.sleep

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

/**
 * Lays out the top-right action, the centre block, the bottom content slot and the
 * optional noise wave bar, each fading in at its own stage of [progress].
 */
@Composable
private fun SleepMainContent(
    state: SleepUiState,
    hours: Int,
    minutes: Int,
    title: String,
    textColor: Color,
    accentColor: Color,
    mutedColor: Color,
    actionColor: Color,
    progress: Float,
    onStartClick: () -> Unit,
    onTopRightClick: () -> Unit,
    onCenterClick: () -> Unit,
    bottomContent: @Composable (Modifier) -> Unit
) {
    fun stagedAlpha(
        progress: Float,
        startFraction: Float,
        endFraction: Float
    ): Float {
        // The floor keeps a zero or reversed range from dividing by zero; such a stage then jumps
        // from 0 to 1 right at startFraction.
        val span = (endFraction - startFraction).coerceAtLeast(0.001f)
        // For example, the centre at progress 0.45 gives (0.45 − 0.18) / 0.54 = 0.5.
        return ((progress - startFraction) / span).coerceIn(0f, 1f)
    }

    // Stages overlap: top 0–0.24, centre 0.18–0.72, bottom 0.56–1, noise 0.72–1, so the noise bar
    // starts only once the centre is fully shown.
    val topProgress = stagedAlpha(progress = progress, startFraction = 0.00f, endFraction = 0.24f)
    val centerProgress = stagedAlpha(progress = progress, startFraction = 0.18f, endFraction = 0.72f)
    val bottomProgress = stagedAlpha(progress = progress, startFraction = 0.56f, endFraction = 1.00f)
    val noiseProgress = stagedAlpha(progress = progress, startFraction = 0.72f, endFraction = 1.00f)

    Box(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .graphicsLayer {
                    alpha = topProgress
                    // This starts 4dp higher and settles downward, while the other blocks rise
                    // from below.
                    translationY = (1f - topProgress) * (-4.dp.toPx())
                    // ModulateAlpha applies alpha to each draw call without an offscreen buffer,
                    // so overlapping children can show through each other while fading.
                    compositingStrategy = CompositingStrategy.ModulateAlpha
                }
        ) {
            TopRightAction(
                color = actionColor,
                onClick = onTopRightClick
            )
        }

        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = SleepDimens.pageHPad)
                .graphicsLayer {
                    alpha = centerProgress
                    translationY = (1f - centerProgress) * 8.dp.toPx()
                    compositingStrategy = CompositingStrategy.ModulateAlpha
                }
        ) {
            CenterBlock(
                hours = hours,
                minutes = minutes,
                title = title,
                alarmText = state.alarmText,
                alarmTagText = state.alarmTagText,
                onStartClick = onStartClick,
                onCenterClick = onCenterClick,
                textColor = textColor,
                accentColor = accentColor,
                mutedColor = mutedColor
            )
        }

        // The bottom padding reserve lifts this content clear of the noise bar whenever that bar
        // is drawn.
        bottomContent(
            Modifier
                .align(Alignment.BottomCenter)
                .padding(
                    bottom = if (state.showEnvironmentNoise || state.motionStatusText.isNotBlank()) SleepDimens.bottomPlayerNoiseReserve else 0.dp
                )
                .graphicsLayer {
                    alpha = bottomProgress
                    translationY = (1f - bottomProgress) * 10.dp.toPx()
                    compositingStrategy = CompositingStrategy.ModulateAlpha
                }
        )

        // Must match the condition on the bottom padding above, so the bar only appears when space
        // has been reserved for it. A non-blank status text shows the bar even when
        // showEnvironmentNoise is false.
        if (state.showEnvironmentNoise || state.motionStatusText.isNotBlank()) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(bottom = SleepDimens.noiseBottomPadding)
                    .fillMaxWidth()
                    .graphicsLayer {
                        alpha = noiseProgress
                        translationY = (1f - noiseProgress) * 4.dp.toPx()
                        compositingStrategy = CompositingStrategy.ModulateAlpha
                    }
            ) {
                SleepNoiseWaveBar(
                    noiseDb = state.environmentNoiseDb,
                    calibrated = state.environmentNoiseCalibrated,
                    visible = state.showEnvironmentNoise,
                    statusText = state.motionStatusText,
                    captureActive = state.motionCaptureActive
                )
            }
        }

    }
}
