/*
 * Builds the player's bottom panel: a blur overlay drawn behind a column that stacks an optional
 * meditation background entry, a title bar slot, a progress bar slot and the playback control bar.
 * The composable holds no playback state of its own. Every value arrives as a parameter, and every
 * user action leaves through a callback, so the caller owns positions, timer and favorite state.
 * `isCompact` hides the meditation entry and the title bar. It also switches the progress bar's
 * labels on. `headerUi.useWhiteColor` sets light styling for both the title bar and the control
 * bar, keeping them consistent.
 */
package com.jalvirix.rumian.feature.player.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage
import com.jalvirix.rumian.feature.player.component.AudioProgressBar
import com.jalvirix.rumian.feature.player.component.BottomBlurOverlay
import com.jalvirix.rumian.feature.player.component.PlayControlBar
import com.jalvirix.rumian.feature.player.component.SoundPlayTitleBar
import com.jalvirix.rumian.feature.player.model.PlayerHeaderUi

// 播放页底部区域
// -----------------------------
// 包含进度条、播放控制、曲目信息和休眠时间，
// 在紧凑模式下隐藏部分信息。
// -----------------------------
@Composable
fun PlayerBottomSection(
    headerUi: PlayerHeaderUi,

    isCompact: Boolean,

    isMixMode: Boolean,
    positionMs: Long,
    durationMs: Long,
    mixPlayTotalMs: Long,
    remainingTimeMs: Long,

    isPlaying: Boolean,
    isLoading: Boolean,

    isFavorite: Boolean,
    isFavoriteEnabled: Boolean,

    timerText: String,
    isTimerActive: Boolean,

    showMeditationEntry: Boolean,
    meditationTitle: String?,
    imageRef: ImageResourceRef?,
    isMeditationSelected: Boolean,
    onMeditationBackgroundClick: () -> Unit,

    onFavoriteClick: () -> Unit,
    onMoreClick: () -> Unit,

    onDragStart: () -> Unit,
    onDragEnd: () -> Unit,
    onAdjustRemainingTime: (Long) -> Unit,
    onSeekTo: (Long) -> Unit,

    onPlayPauseClick: () -> Unit,
    onPreviousClick: () -> Unit,
    onNextClick: () -> Unit,
    onPlaylistClick: () -> Unit,
    onTimerClick: () -> Unit,

    modifier: Modifier = Modifier,
) {
    // A Box rather than a Column, so the overlay and the content column can overlap in the same
    // space.
    Box(
        modifier = modifier
            .fillMaxWidth(),
    ) {
        // Declared before the Column so it is drawn underneath it. Bottom alignment anchors it to
        // the panel's lower edge, whatever height the column ends up with.
        BottomBlurOverlay(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            height = 240,
            radius = 22,
        )

        // `navigationBarsPadding` lifts the whole stack above the system navigation bar. The extra
        // 10dp adds a margin on top of that inset.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(bottom = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Both conditions must hold. In compact mode the entry and its spacer are removed
            // entirely rather than reserved, so the column gets shorter.
            if (showMeditationEntry && !isCompact) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 26.dp, end = 18.dp),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    MeditationBackgroundQuickEntry(
                        meditationTitle = meditationTitle,
                        imageRef = imageRef,
                        isSelected = isMeditationSelected,
                        onClick = onMeditationBackgroundClick,
                    )
                }

                // Kept inside the `if` so the 10dp gap disappears together with the entry.
                Spacer(modifier = Modifier.height(10.dp))
            }

            // The slot keeps its fixed 64dp height even when the title bar inside it is skipped in
            // compact mode. This keeps the progress bar and controls from jumping up when the mode
            // toggles.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(PlayerHeaderContentHeight),
            ) {
                if (!isCompact) {
                    SoundPlayTitleBar(
                        title = headerUi.title,
                        description = headerUi.subtitle,
                        useWhiteColor = headerUi.useWhiteColor,
                        isFavorited = isFavorite,
                        favoriteEnabled = isFavoriteEnabled,
                        onFavoriteClick = onFavoriteClick,
                        onMoreClick = onMoreClick,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 18.dp)
                            .align(Alignment.TopCenter),
                    )
                }
            }

            // The bar is bottom-aligned inside a fixed 60dp box, so it sits directly above the
            // 15dp spacer and the control bar.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(PlayerProgressBarHeight),
            ) {
                // Both the position/duration pair and the mix total/remaining pair are always
                // passed, and `isMixMode` only selects remaining mode. Labels are tied to
                // `isCompact`, so they appear exactly when the title bar is hidden.
                AudioProgressBar(
                    remainingMode = isMixMode,
                    progressMs = positionMs,
                    durationMs = durationMs,
                    totalMs = mixPlayTotalMs,
                    remainingMs = remainingTimeMs,
                    showLabels = isCompact,
                    onDragStart = onDragStart,
                    onDragEnd = onDragEnd,
                    onAdjustRemainingTime = onAdjustRemainingTime,
                    onSeekTo = onSeekTo,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .padding(horizontal = 26.dp),
                )
            }

            Spacer(modifier = Modifier.height(15.dp))

            // The 13dp bottom padding adds to the column's 10dp, giving 23dp above the navigation
            // bar inset.
            PlayControlBar(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 8.dp, end = 8.dp, bottom = 13.dp),
                isPlaying = isPlaying,
                isLoading = isLoading,
                isLight = headerUi.useWhiteColor,
                onPlayPauseClick = onPlayPauseClick,
                onPreviousClick = onPreviousClick,
                onNextClick = onNextClick,
                onPlaylistClick = onPlaylistClick,
                onTimerClick = onTimerClick,
                timerText = timerText,
                isTimerActive = isTimerActive,
            )
        }
    }
}

/**
 * Fixed slot heights keep the layout stable across compact and full modes.
 */
private val PlayerHeaderContentHeight = 64.dp
private val PlayerProgressBarHeight = 60.dp

@Composable
private fun MeditationBackgroundQuickEntry(
    meditationTitle: String?,
    imageRef: ImageResourceRef?,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // One base color is reused at different alphas: 0.07 for the fill, 0.84 for the border, and
    // 0.9 or 0.42 for the fallback icon.
    val onMedia = PlayerVisualColors.OnMedia
    val shape = RoundedCornerShape(11.dp)
    // For a title "雨声" this yields "助眠底音：雨声，点击切换". A null title falls back to the text without a
    // name.
    val contentDescription =
        meditationTitle
            ?.let { "助眠底音：$it，点击切换" }
            ?: "助眠底音，点击切换"

    // Clipping before the background and border keeps both inside the 11dp rounded corners. The
    // click is disabled while the entry is selected, so tapping it then does nothing. `indication
    // = null` removes the press ripple. The interaction source is remembered so it survives
    // recomposition.
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(shape)
            .background(onMedia.copy(alpha = 0.07f))
            .border(
                width = 1.25.dp,
                color = onMedia.copy(alpha = 0.84f),
                shape = shape,
            )
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = !isSelected,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // With an image, it fills the full 40dp square, cropped and clipped to the same shape so
        // it covers the fill up to the border.
        if (imageRef != null) {
            SecureAsyncImage(
                imageRef = imageRef,
                contentDescription = contentDescription,
                modifier = Modifier
                    .size(40.dp)
                    .clip(shape),
                contentScale = ContentScale.Crop,
            )
        } else {
            // Without an image, a 20dp icon is shown instead. It dims to 0.42 alpha while
            // selected, matching the disabled click.
            AppIcon(
                resId = AppIcons.whiteNoise,
                contentDescription = "助眠底音，点击切换",
                size = 20.dp,
                tint = onMedia.copy(alpha = if (isSelected) 0.42f else 0.9f),
            )
        }
    }
}
