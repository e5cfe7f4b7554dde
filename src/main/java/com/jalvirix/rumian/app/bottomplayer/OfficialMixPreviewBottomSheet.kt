/*
 * Shows the bottom sheet for previewing a VIP-only sound mix: a header card with the mix title, up
 * to three source noise names, a countdown and tappable artwork, then upsell text and an upgrade
 * button. The preview length and start time come from the active noises in PlaybackUiState and set
 * a starting fraction. An Animatable then runs linearly from that fraction to 1 while any noise is
 * playing. Each recomposition reads the animated value to get the remaining seconds and the ended
 * flag, which feed both the header card and the artwork ring.
 */
package com.jalvirix.rumian.app.bottomplayer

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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.VipPreviewArtworkFrame
import com.jalvirix.rumian.core.ui.components.VipPreviewBenefitRow
import com.jalvirix.rumian.core.ui.components.VipPreviewCloseButton
import com.jalvirix.rumian.core.ui.components.VipPreviewHeaderCard
import com.jalvirix.rumian.core.ui.components.VipPreviewPrimaryButton
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage
import com.jalvirix.rumian.core.ui.theme.VipPreviewPalette
import com.jalvirix.rumian.feature.player.sheet.LocalPlayerSheetDismissAction
import com.jalvirix.rumian.feature.player.sheet.PlayerSheetScaffold
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Value of presetMixTargetType that switches the title and subtitle fallbacks to the
 * user-combination wording.
 */
private const val TARGET_TYPE_USER_COMBINATION_SOUND = 5

/**
 * Nothing is composed while not visible, so every remembered value below is dropped on hide and
 * built again, with a fresh fallback start time, on the next show.
 */
@Composable
fun OfficialMixPreviewBottomSheet(
    visible: Boolean,
    state: PlaybackUiState,
    onDismiss: () -> Unit,
    onTogglePreview: () -> Unit,
    onUpgradeClick: () -> Unit,
) {
    if (!visible) return

    val accent = VipPreviewPalette.accent
    val accentStrong = VipPreviewPalette.accentStrong
    val surfaceStrong = VipPreviewPalette.sheet
    val textStrong = VipPreviewPalette.textStrong
    val textSecondary = VipPreviewPalette.textWeak
    val textTertiary = VipPreviewPalette.textMuted

    val activeNoises = state.whiteNoises
    val isUserCombination = state.presetMixTargetType == TARGET_TYPE_USER_COMBINATION_SOUND
    // A null or blank title becomes one of two fixed labels, chosen by isUserCombination.
    val mixTitle = state.presetMixTitle
        ?.trim()
        ?.takeIf { it.isNotBlank() }
        ?: if (isUserCombination) "我的自由组合" else "官方助眠组合"
    // A missing id becomes 0, which also keeps MixProgressArtwork from building an
    // ImageResourceRef, since that needs mixId > 0.
    val mixId = state.presetMixId ?: 0L
    val mixCoverUrl = state.presetMixCoverUrl
    // True if any noise is playing; this gates whether the progress animation runs.
    val isPlaying = activeNoises.any { it.isPlaying }

    // Takes at most three trimmed, non-blank titles. For example, "Rain", "  " and "Wind" give
    // "Rain | Wind"; with no usable title a fixed label is used.
    val sourceText = activeNoises
        .mapNotNull { it.title?.trim()?.takeIf { title -> title.isNotBlank() } }
        .take(3)
        .joinToString(" | ")
        .ifBlank { if (isUserCombination) "自由组合" else "官方组合" }

    // The longest preview among the noises, clamped to 1..300 seconds: 20 and 45 give 45, 600
    // gives 300, and no value at all gives 30.
    val durationSec = activeNoises
        .mapNotNull { it.previewDurationSec }
        .maxOrNull()
        ?.coerceIn(1, 300)
        ?: 30

    // The earliest start among the active noises anchors the run; with no start time recorded, the
    // time this mix was first shown is used, so progress begins at 0.
    val fallbackStartedAtMs = remember(mixId) { System.currentTimeMillis() }
    val startedAtMs = activeNoises
        .mapNotNull { it.previewStartedAtMs }
        .minOrNull()
        ?: fallbackStartedAtMs

    // Identifies one preview run; progress state is rebuilt whenever it changes.
    val progressKey = "$mixId-$startedAtMs-$durationSec"

    // Computed once per run from wall-clock time, so reopening mid-run resumes at the right spot.
    // Started 12 s ago with a 30 s preview gives 12000 / 30000 = 0.4. A start time in the future
    // clamps to 0, and an overdue one clamps to 1.
    val initialProgress = remember(progressKey) {
        val elapsedMs = (System.currentTimeMillis() - startedAtMs).coerceAtLeast(0L)
        if (durationSec <= 0) {
            0f
        } else {
            (elapsedMs / (durationSec * 1000f)).coerceIn(0f, 1f)
        }
    }
    // Keyed on progressKey so a new run starts from its own initial fraction instead of continuing
    // the previous run's value.
    val progressAnim = remember(progressKey) { Animatable(initialProgress) }

    // Restarts whenever the run or the play state changes. The restart cancels any running
    // animateTo before one of the branches below decides what to do.
    LaunchedEffect(progressKey, isPlaying, durationSec) {
        if (durationSec <= 0) {
            progressAnim.snapTo(0f)
            return@LaunchedEffect
        }
        if (!isPlaying) {
            // stop keeps the current value, so a later resume continues from where the pause left
            // it.
            progressAnim.stop()
            return@LaunchedEffect
        }

        val startValue = progressAnim.value.coerceIn(0f, 1f)
        if (startValue >= 1f) {
            progressAnim.snapTo(1f)
            return@LaunchedEffect
        }

        // The remaining time is proportional to the unfinished fraction: 0.4 of 30 s leaves 0.6 ×
        // 30000 = 18000 ms. The 160 ms floor keeps a near-finished run from getting a zero-length
        // tween.
        val remainingMs = ((1f - startValue) * durationSec * 1000f)
            .roundToInt()
            .coerceAtLeast(160)
        progressAnim.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = remainingMs, easing = LinearEasing),
        )
    }

    // Reading value here makes the sheet recompose on every animation frame, which keeps the
    // countdown and ring in step.
    val playProgress = progressAnim.value.coerceIn(0f, 1f)
    // ceil keeps the countdown at 1 until the end: progress 0.97 over 30 s gives ceil(0.9) = 1.
    // From 0.999 up, float drift near 1 counts as finished.
    val remainingSeconds = when {
        durationSec <= 0 -> 0
        playProgress >= 0.999f -> 0
        else -> ceil((1f - playProgress) * durationSec).toInt()
            .coerceIn(0, durationSec)
    }
    val isEnded = remainingSeconds <= 0 || playProgress >= 0.999f
    // The controls show as not playing once the preview has ended, even if the noises still report
    // playing.
    val displayIsPlaying = isPlaying && !isEnded

    // No drag handle and zero padding, so the header card reaches the sheet edges; the content
    // column supplies its own padding.
    PlayerSheetScaffold(
        visible = visible,
        onDismiss = onDismiss,
        containerColor = surfaceStrong,
        scrimColor = VipPreviewPalette.header,
        sheetMinHeight = 398.dp,
        showDragHandle = false,
        horizontalPadding = 0.dp,
        topPadding = 0.dp,
        bottomPadding = 0.dp,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            VipPreviewHeaderCard(
                title = mixTitle,
                subtitle = sourceText,
                remainingSeconds = remainingSeconds,
                isPlaying = displayIsPlaying,
                isEnded = isEnded,
                artwork = {
                    MixProgressArtwork(
                        mixId = mixId,
                        coverUrl = mixCoverUrl,
                        progress = playProgress,
                        isPlaying = displayIsPlaying,
                        isEnded = isEnded,
                        fallbackTint = accentStrong,
                        onTogglePreview = onTogglePreview,
                    )
                },
            )

            // The Box layers the close button over the top-end corner of the rounded content
            // surface.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                    color = surfaceStrong,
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
                            text = "当前VIP组合仅试听片段",
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontWeight = FontWeight.Medium,
                            ),
                            color = textTertiary,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = "开通会员，立即听完整版",
                            style = MaterialTheme.typography.headlineSmall.copy(
                                fontWeight = FontWeight.Bold,
                            ),
                            color = textStrong,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = "当前仅可试听片段，会员可解锁完整内容",
                            style = MaterialTheme.typography.bodyMedium,
                            color = textSecondary,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(modifier = Modifier.height(20.dp))

                        VipPreviewBenefitRow(
                            green = accent,
                            textColor = VipPreviewPalette.text,
                        )

                        Spacer(modifier = Modifier.height(22.dp))
                        VipPreviewPrimaryButton(
                            text = "开通会员",
                            backgroundColor = accent,
                            onClick = onUpgradeClick,
                        )
                    }
                }
                // Dismissal goes through the scaffold's composition-local action rather than
                // calling onDismiss directly.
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
 * Wraps either the mix cover or a gradient placeholder in the progress frame; tapping the frame
 * toggles the preview.
 */
@Composable
private fun MixProgressArtwork(
    mixId: Long,
    coverUrl: String?,
    progress: Float,
    isPlaying: Boolean,
    isEnded: Boolean,
    fallbackTint: Color,
    onTogglePreview: () -> Unit,
) {
    // A resource reference is built only when there is both a positive id and a cover URL; the raw
    // URL goes along as rawForLegacy.
    val imageRef = remember(mixId, coverUrl) {
        if (mixId > 0L && !coverUrl.isNullOrBlank()) {
            ImageResourceRef(
                resourceType = "combination_cover",
                resourceId = mixId,
                version = 0,
                rawForLegacy = coverUrl,
            )
        } else {
            null
        }
    }
    VipPreviewArtworkFrame(
        progress = progress,
        isPlaying = isPlaying,
        isEnded = isEnded,
        onClick = onTogglePreview,
    ) {
        // This branch checks only coverUrl, so with id 0 and a URL, SecureAsyncImage gets a null
        // imageRef and relies on fallbackUrl.
        if (!coverUrl.isNullOrBlank()) {
            SecureAsyncImage(
                imageRef = imageRef,
                fallbackUrl = coverUrl,
                contentDescription = "组合封面",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            // With no cover, a gradient fill holding the white-noise icon, tinted with the
            // caller's fallbackTint, stands in for it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.linearGradient(
                            listOf(
                                VipPreviewPalette.progressStart,
                                VipPreviewPalette.progressEnd,
                            ),
                        ),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(
                    resId = AppIcons.whiteNoise,
                    contentDescription = null,
                    size = 28.dp,
                    tint = fallbackTint,
                )
            }
        }
    }
}
