/*
 * Renders the bottom sheet for a VIP sound preview: a header card with a progress ring around the
 * sound's artwork, an upgrade prompt, and a close button. Nothing is shown unless the sheet is
 * active and preview data exists. Playback state from DiscoverVipPreviewUi drives a local
 * Animatable, which smooths the reported progress into a continuous ring between state updates.
 * The private artwork composable draws the sound's icon-font glyph, or a bundled icon when no icon
 * font is provided, over a gradient, and forwards taps to the replay callback.
 */
package com.jalvirix.rumian.feature.discover

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.VipPreviewArtworkFrame
import com.jalvirix.rumian.core.ui.components.VipPreviewBenefitRow
import com.jalvirix.rumian.core.ui.components.VipPreviewCloseButton
import com.jalvirix.rumian.core.ui.components.VipPreviewHeaderCard
import com.jalvirix.rumian.core.ui.components.VipPreviewPrimaryButton
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.LocalIconFontFamily
import com.jalvirix.rumian.core.ui.theme.VipPreviewPalette
import com.jalvirix.rumian.core.ui.theme.decodeIconfontCode
import com.jalvirix.rumian.core.ui.theme.parseHexColorOrNull
import com.jalvirix.rumian.feature.player.sheet.LocalPlayerSheetDismissAction
import com.jalvirix.rumian.feature.player.sheet.PlayerSheetScaffold
import kotlin.math.roundToInt

@Composable
fun DiscoverVipPreviewBottomSheet(
    active: Boolean,
    previewUi: DiscoverVipPreviewUi?,
    onDismiss: () -> Unit,
    onReplayClick: () -> Unit,
    onUpgradeClick: () -> Unit,
) {
    val ui = previewUi
    // The early return removes the whole sheet from composition, so hiding it is the caller's job
    // of clearing active or previewUi.
    if (!active || ui == null) return

    val accent = VipPreviewPalette.accent
    val sheetBg = VipPreviewPalette.sheet
    val titleStrong = VipPreviewPalette.textStrong
    val titleMuted = VipPreviewPalette.textWeak
    val noteMuted = VipPreviewPalette.textMuted
    // A missing or unparseable colorHex falls back to the palette accent, so the glyph always gets
    // a tint.
    val soundAccent = parseHexColorOrNull(ui.colorHex) ?: accent
    // The preview counts as ended either when flagged or when the remaining time reaches zero,
    // even if isPlaying is still true; the isPlaying && !ended checks below rely on this.
    val ended = ui.isEnded || ui.remainingSeconds <= 0
    // Keyed by soundId, so switching sounds creates a fresh Animatable seeded with the new clamped
    // progress instead of carrying over the old ring position.
    val displayProgress = remember(ui.soundId) { Animatable(ui.progress.coerceIn(0f, 1f)) }

    // Snap to the reported progress when the sound or its length changes;
    // while playing, animate linearly to the end over the exact remaining duration.
    LaunchedEffect(ui.soundId, ui.totalSeconds) {
        displayProgress.snapTo(ui.progress.coerceIn(0f, 1f))
    }
    // Any change to these keys cancels the running effect, including an in-flight animateTo, and
    // restarts the when block from the newest state.
    LaunchedEffect(ui.soundId, ui.isPlaying, ui.isEnded, ui.totalSeconds) {
        when {
            // An ended preview finishes the ring with a short 160 ms sweep to full instead of
            // jumping.
            ui.isEnded -> displayProgress.animateTo(
                targetValue = 1f,
                animationSpec = tween(durationMillis = 160, easing = LinearEasing),
            )
            // On pause, stop() freezes the ring at its current animated value; it does not snap
            // back to the reported progress.
            !ui.isPlaying -> displayProgress.stop()
            // A zero or negative length cannot give a duration, so the ring resets to empty.
            ui.totalSeconds <= 0 -> displayProgress.snapTo(0f)
            else -> {
                val start = ui.progress.coerceIn(0f, 1f)
                // For example, progress 0.25 with totalSeconds 30 gives 0.75 × 30 × 1000 = 22500
                // ms. Progress 0.999 gives 30 ms, which the floor raises to 160 ms so the tween
                // never gets a zero or tiny duration.
                val remainingMs = ((1f - start) * ui.totalSeconds * 1000f)
                    .roundToInt()
                    .coerceAtLeast(160)
                // Snapping first resyncs the ring with the reported position when playback
                // resumes, so the linear run starts from the true offset.
                displayProgress.snapTo(start)
                displayProgress.animateTo(
                    targetValue = 1f,
                    animationSpec = tween(durationMillis = remainingMs, easing = LinearEasing),
                )
            }
        }
    }

    // active is necessarily true here because of the early return; the fixed 398 dp minimum height
    // and zero padding leave the header card and the inner surface to control spacing.
    PlayerSheetScaffold(
        visible = active,
        onDismiss = onDismiss,
        containerColor = sheetBg,
        headerColor = VipPreviewPalette.header,
        sheetMinHeight = 398.dp,
        horizontalPadding = 0.dp,
        topPadding = 0.dp,
        bottomPadding = 0.dp,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A blank title is replaced by a fixed label. Negative remaining seconds are clamped
            // to zero so the header never shows a negative countdown.
            VipPreviewHeaderCard(
                title = ui.title.ifBlank { "VIP 声音" },
                subtitle = "白噪音",
                remainingSeconds = ui.remainingSeconds.coerceAtLeast(0),
                isPlaying = ui.isPlaying && !ended,
                isEnded = ended,
                artwork = {
                    VipPreviewProgressArtwork(
                        ui = ui,
                        progress = displayProgress.value.coerceIn(0f, 1f),
                        isPlaying = ui.isPlaying && !ended,
                        isEnded = ended,
                        accentColor = soundAccent,
                        progressDotColor = accent,
                        onReplayClick = onReplayClick,
                    )
                },
            )

            // The Box stacks the close button over the top-end corner of the rounded surface
            // instead of placing it in the column flow.
            Box(modifier = Modifier.fillMaxWidth()) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                    color = sheetBg,
                    tonalElevation = 0.dp,
                    shadowElevation = 0.dp,
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 22.dp, vertical = 24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = "当前VIP声音仅试听片段",
                            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                            color = noteMuted,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = "开通会员，立即听完整版",
                            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                            color = titleStrong,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = "当前仅可试听片段，会员可解锁完整内容",
                            style = MaterialTheme.typography.bodyMedium,
                            color = titleMuted,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(modifier = Modifier.height(20.dp))

                        VipPreviewBenefitRow(green = accent, textColor = VipPreviewPalette.text)
                        Spacer(modifier = Modifier.height(22.dp))
                        VipPreviewPrimaryButton(
                            text = "开通会员",
                            backgroundColor = accent,
                            onClick = onUpgradeClick,
                        )
                    }
                }
                // The dismiss callback comes from LocalPlayerSheetDismissAction, read inside the
                // scaffold's content, rather than from onDismiss directly.
                VipPreviewCloseButton(
                    onDismiss = LocalPlayerSheetDismissAction.current,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 15.dp, end = 16.dp),
                )
            }
        }
    }
}

/**
 * Builds the artwork inside the progress frame. progress is expected to be clamped to 0..1 by the
 * caller, and the whole frame acts as the replay button.
 */
@Composable
private fun VipPreviewProgressArtwork(
    ui: DiscoverVipPreviewUi,
    progress: Float,
    isPlaying: Boolean,
    isEnded: Boolean,
    accentColor: Color,
    progressDotColor: Color,
    onReplayClick: () -> Unit,
) {
    val iconFontFamily = LocalIconFontFamily.current
    // Keyed by iconCode, so decoding reruns only when the code changes. A null code is passed as
    // an empty string, and any blank decode result falls back to a music-note character.
    val glyph = remember(ui.iconCode) {
        decodeIconfontCode(ui.iconCode.orEmpty()).ifBlank { "♪" }
    }
    // The frame receives the same ended-aware isPlaying and isEnded flags as the header card, so
    // the ring and the header agree on state.
    VipPreviewArtworkFrame(
        progress = progress,
        isPlaying = isPlaying,
        isEnded = isEnded,
        onClick = onReplayClick,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            VipPreviewPalette.progressStart,
                            VipPreviewPalette.progressEnd,
                        ),
                    ),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The decoded glyph only renders with the icon font. Without a provided font family,
            // the bundled white-noise drawable is drawn in the same accent tint, at a slightly
            // smaller size.
            if (iconFontFamily != null) {
                Text(
                    text = glyph,
                    fontFamily = iconFontFamily,
                    fontWeight = FontWeight.Normal,
                    color = accentColor,
                    fontSize = 28.sp,
                    lineHeight = 28.sp,
                    maxLines = 1,
                )
            } else {
                AppIcon(
                    resId = AppIcons.whiteNoise,
                    contentDescription = null,
                    size = 26.dp,
                    tint = accentColor,
                )
            }

            // Small progress-colored dot in the bottom-end corner
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 6.dp, bottom = 6.dp)
                    .size(18.dp),
                shape = CircleShape,
                color = progressDotColor,
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
            ) {}
        }
    }
}
