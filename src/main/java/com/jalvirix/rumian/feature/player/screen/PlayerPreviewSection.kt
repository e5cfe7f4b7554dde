/*
 * Draws the bottom overlay of a player in preview mode: a blurred backdrop, a title bar with a
 * play or pause toggle, a seek bar and an upgrade button. PlayerPreviewSection works out a safe
 * duration, the seek limit and a clamped position from its inputs, then passes them down to its
 * children. PreviewToggleButton and UnlockContentButton only draw and hand taps to callbacks the
 * caller supplies. Apart from remembered interaction sources, nothing keeps state here. Playback
 * state arrives as parameters and leaves through the callbacks.
 */
package com.jalvirix.rumian.feature.player.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.feature.player.component.AudioProgressBar
import com.jalvirix.rumian.feature.player.component.BottomBlurOverlay
import com.jalvirix.rumian.feature.player.component.PlayerTitleBarLayout
import com.jalvirix.rumian.feature.player.model.PlayerHeaderUi

/**
 * Margin below the seek limit, in milliseconds, inside which a paused position still counts as the
 * end of the preview.
 */
private const val PREVIEW_END_TOLERANCE_MS = 250L

@Composable
fun PlayerPreviewSection(
    headerUi: PlayerHeaderUi,
    hideTitleBar: Boolean,
    durationSec: Int,
    positionMs: Long,
    durationMs: Long,
    isPlaying: Boolean,
    loading: Boolean,
    onDragStart: () -> Unit,
    onDragEnd: () -> Unit,
    onSeekTo: (Long) -> Unit,
    onTogglePreview: () -> Unit,
    onUpgradeClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // durationSec is floored at 1, so zero or negative input gives 1000 ms instead of a
    // zero-length range. For example, 30 seconds gives 30000.
    val durationMsSafe = (durationSec.coerceAtLeast(1) * 1000L)
    // The player-reported duration is used only when it is positive; otherwise the second-based
    // value stands in.
    val effectiveDurationMs = durationMs.takeIf { it > 0L } ?: durationMsSafe
    // The seek limit is the smaller of the two durations. With durationSec 30 and durationMs
    // 180000, the limit is 30000 while the bar still spans 180000. It reaches AudioProgressBar as
    // positionOverrideMs.
    val seekMaxMs = durationMsSafe.coerceAtMost(effectiveDurationMs)
    // Clamping to the effective duration, not to the seek limit, lets the bar show positions past
    // the preview limit as they are reported.
    val clampedPositionMs = positionMs.coerceIn(0L, effectiveDurationMs)
    // Paused within the tolerance of the preview end counts as finished.
    val isPreviewFinished = !isPlaying && clampedPositionMs >= seekMaxMs - PREVIEW_END_TOLERANCE_MS
    // The loading state is dropped once the preview is finished, so the button offers a replay
    // instead of staying disabled. For example, with a limit of 30000 and a pause at 29800, 29800
    // >= 29750 marks it finished.
    val showLoading = loading && !isPreviewFinished

    Box(modifier = modifier.fillMaxWidth()) {
        // The overlay comes first in the Box, so it is drawn beneath the Column that follows.
        BottomBlurOverlay(
            Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            240,
            22
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(bottom = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The fixed 64 dp height keeps this slot even when the title bar is hidden, so the
            // progress bar below does not move.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
            ) {
                if (!hideTitleBar) {
                    PlayerTitleBarLayout(
                        title = headerUi.title,
                        description = headerUi.subtitle,
                        useWhiteColor = headerUi.useWhiteColor,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 18.dp)
                            .align(Alignment.TopCenter),
                        trailingContent = {
                            PreviewToggleButton(
                                label = when {
                                    // The first matching branch wins, so the finished state
                                    // overrides loading and playing, and loading overrides
                                    // playing.
                                    isPreviewFinished -> "重新试听"
                                    showLoading -> "加载中"
                                    isPlaying -> "暂停"
                                    else -> "试听"
                                },
                                isPlaying = isPlaying,
                                loading = showLoading,
                                onClick = onTogglePreview
                            )
                        }
                    )
                }
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
            ) {
                // The remaining-time inputs are zeroed and their callback does nothing, because
                // remainingMode is false. Time labels appear only when the title bar is hidden.
                AudioProgressBar(
                    remainingMode = false,
                    remainingMs = 0L,
                    totalMs = 0L,
                    progressMs = clampedPositionMs,
                    durationMs = effectiveDurationMs,
                    showLabels = hideTitleBar,
                    onDragStart = onDragStart,
                    onDragEnd = onDragEnd,
                    onAdjustRemainingTime = {},
                    onSeekTo = onSeekTo,
                    positionOverrideMs = seekMaxMs,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .padding(horizontal = 26.dp)
                )
            }
            Spacer(Modifier.height(15.dp))
            UnlockContentButton(
                onClick = onUpgradeClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 18.dp,
                        top = 0.dp,
                        end = 18.dp,
                        bottom = 13.dp
                    )
            )
        }
    }
}

/**
 * A pill-shaped toggle. The icon follows isPlaying rather than the label, so a finished, paused
 * preview shows the play icon next to the replay label.
 */
@Composable
private fun PreviewToggleButton(
    label: String,
    isPlaying: Boolean,
    loading: Boolean,
    onClick: () -> Unit
) {
    // With indication set to null below, this source gives no ripple; it is remembered so it
    // outlives recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    // The dimmed alpha while loading matches the clickable being disabled for the same flag, so
    // taps during loading do nothing.
    val contentColor = PlayerVisualColors.OnMedia.copy(alpha = if (loading) 0.45f else 0.95f)
    Row(
        modifier = Modifier
            .height(44.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(PlayerVisualColors.OnMedia.copy(alpha = 0.10f))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = !loading,
                onClick = onClick
            )
            .padding(horizontal = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppIcon(
            resId = if (isPlaying) AppIcons.pause else AppIcons.play,
            contentDescription = null,
            size = 15.dp,
            tint = contentColor
        )
        Spacer(Modifier.width(7.dp))
        Text(
            text = label,
            color = contentColor,
            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Medium)
        )
    }
}

/**
 * A full-width white call-to-action row that hands taps straight to the caller.
 */
@Composable
private fun UnlockContentButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = modifier
            .height(64.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(Color.White)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 22.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) makes the text fill the free width, which pushes the arrow icon to the
        // trailing edge.
        Text(
            text = "解锁全部精品内容",
            modifier = Modifier.weight(1f),
            color = Color.Black,
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Medium)
        )
        AppIcon(
            resId = AppIcons.right,
            contentDescription = null,
            tint = Color.Black,
            size = 20.dp
        )
    }
}
