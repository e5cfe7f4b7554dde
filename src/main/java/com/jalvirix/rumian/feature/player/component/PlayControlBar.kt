/*
 * Draws a media player control row: playlist and previous buttons pinned to the start, a rounded
 * play/pause tile in the center, and next and sleep-timer buttons pinned to the end. The caller
 * owns all playback and timer state and receives every tap through the supplied lambdas, so the
 * only state held here is remembered interaction sources and the spinner animation. The single
 * isLight flag picks all colors at once. When the timer is active and has text, the timer button
 * shows the top half of its icon, cut by HalfIconTopCrop, above a small label; while loading, the
 * play glyph becomes a rotating arc.
 */
package com.jalvirix.rumian.feature.player.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons

@Composable
fun PlayControlBar(
    modifier: Modifier = Modifier,
    isPlaying: Boolean,
    isLoading: Boolean,
    isLight: Boolean,
    onPlayPauseClick: () -> Unit,
    onPreviousClick: () -> Unit,
    onNextClick: () -> Unit,
    onPlaylistClick: () -> Unit,
    onTimerClick: () -> Unit,
    timerText: String,
    isTimerActive: Boolean
) {
    val iconColor: Color = if (isLight) Color.White else Color(0xFF101828)
    val timerColor: Color = if (isLight) Color.White.copy(alpha = 0.75f) else Color(0xFF101828)
    val playIconColor: Color = if (isLight) Color.Black else Color.White
    // Center alignment lets the three groups overlap freely: the side rows align to start and end,
    // so the play tile stays centered whatever width the side rows take.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier.align(Alignment.CenterStart),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            SquareIconButton(
                icon = AppIcons.playlist,
                contentDescription = "播放列表",
                tint = timerColor,
                buttonSize = 48.dp,
                iconSize = 24.dp,
                onClick = onPlaylistClick
            )
            SquareIconButton(
                icon = AppIcons.last,
                contentDescription = "上一集",
                tint = iconColor,
                buttonSize = 48.dp,
                iconSize = 24.dp,
                onClick = onPreviousClick
            )
        }

        // The tile is a 64dp square with 24dp corners; indication = null removes the ripple, and
        // the interaction source is remembered so it survives recomposition.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(64.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(if (isLight) Color.White else Color(0xFF101828))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onPlayPauseClick
                ),
            contentAlignment = Alignment.Center
        ) {
            // isLoading wins over isPlaying, hiding the play/pause glyph, but the clickable sits
            // on the tile, so taps still reach onPlayPauseClick while the spinner shows.
            if (isLoading) {
                LoadingSpinner(
                    modifier = Modifier.size(28.dp),
                    tint = playIconColor
                )
            } else {
                // Only the play glyph is shifted 1dp to the right; the pause glyph keeps a zero
                // offset.
                AppIcon(
                    resId = if (isPlaying) AppIcons.pause else AppIcons.play,
                    contentDescription = if (isPlaying) "暂停" else "播放",
                    modifier = Modifier
                        .size(28.dp)
                        .offset(x = if (isPlaying) 0.dp else 1.dp),
                    tint = playIconColor
                )
            }
        }

        Row(
            modifier = Modifier.align(Alignment.CenterEnd),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            SquareIconButton(
                icon = AppIcons.next,
                contentDescription = "下一集",
                tint = iconColor,
                buttonSize = 48.dp,
                iconSize = 24.dp,
                onClick = onNextClick
            )
            TimerButton(
                timerText = timerText,
                isActive = isTimerActive,
                tint = timerColor,
                buttonSize = 48.dp,
                iconSize = 24.dp,
                onClick = onTimerClick
            )
        }
    }
}

/**
 * Shows the countdown label only when isActive is true and timerText has a non-whitespace
 * character; an active timer with blank text like "  " falls back to the plain full-size icon.
 */
@Composable
private fun TimerButton(
    timerText: String,
    isActive: Boolean,
    tint: Color,
    buttonSize: Dp,
    iconSize: Dp,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .size(buttonSize)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        if (isActive && timerText.isNotBlank()) {
            // With the 48dp button and 24dp icon passed from PlayControlBar, this gives 22.8dp,
            // and the cropped strip below is 11.4dp tall.
            val timerIconSize = iconSize * 0.95f
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                HalfIconTopCrop(iconSize = timerIconSize) {
                    AppIcon(
                        resId = AppIcons.countdown,
                        contentDescription = "倒计时",
                        modifier = Modifier.size(timerIconSize),
                        tint = tint
                    )
                }
                // The -3dp offset draws the label closer to the cropped icon without changing the
                // Column's measured height, so the stack stays centered as laid out.
                Text(
                    text = timerText,
                    color = tint,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.offset(y = (-3).dp)
                )
            }
        } else {
            AppIcon(
                resId = AppIcons.countdown,
                contentDescription = "倒计时",
                modifier = Modifier.size(iconSize),
                tint = tint
            )
        }
    }
}

/**
 * Gives a fixed square hit area of buttonSize with the icon centered at iconSize, so the touch
 * target stays 48dp even though the icon is 24dp; no ripple is drawn.
 */
@Composable
private fun SquareIconButton(
    icon: Int,
    contentDescription: String,
    tint: Color,
    buttonSize: Dp,
    iconSize: Dp,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .size(buttonSize)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        AppIcon(
            resId = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(iconSize),
            tint = tint
        )
    }
}

/**
 * The outer box is iconSize wide and half of iconSize tall, and clipToBounds drops whatever the
 * full-size child draws below that line, leaving only the icon's top half visible.
 */
@Composable
fun HalfIconTopCrop(
    iconSize: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Box(
        modifier = modifier
            .width(iconSize)
            .height(iconSize / 2)
            .clipToBounds(),
        contentAlignment = Alignment.TopCenter
    ) {
        // The content is always wrapped in one Box with requiredSize(iconSize), so the layout
        // below sees exactly one measurable and first() always finds it.
        Layout(
            content = {
                Box(
                    modifier = Modifier.requiredSize(iconSize),
                    contentAlignment = Alignment.TopStart
                ) {
                    content()
                }
            },
            measurePolicy = remember(iconSize) {
                // Keyed on iconSize, so a changed size builds a new policy. The child is measured
                // with exact iconSize pixels on both axes even though the parent allows only half
                // the height, and the layout reports the parent's maximum size and places the
                // child at the origin. Example: 22.8dp at density 3 rounds to 68px, so the child
                // is 68 by 68 inside a box of about 68 by 34, and the lower 34px are clipped.
                MeasurePolicy { measurables, constraints ->
                    val iconSizePx = iconSize.roundToPx()
                    val iconConstraints = constraints.copy(
                        minWidth = iconSizePx,
                        maxWidth = iconSizePx,
                        minHeight = iconSizePx,
                        maxHeight = iconSizePx
                    )
                    val placeable = measurables.first().measure(iconConstraints)
                    layout(constraints.maxWidth, constraints.maxHeight) {
                        // placeRelative mirrors the x position in right-to-left layouts; with x at
                        // 0 and a child as wide as the box, the result is the same in both
                        // directions.
                        placeable.placeRelative(0, 0)
                    }
                }
            }
        )
    }
}

@Composable
private fun LoadingSpinner(modifier: Modifier = Modifier, tint: Color) {
    // Rotation runs linearly from 0 to 360 degrees over 900ms and restarts, so the arc spins at
    // constant speed, one turn every 0.9 seconds, with no visible jump because 360 and 0 are the
    // same angle.
    val transition = rememberInfiniteTransition(label = "loading_spinner")
    val rotation = transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 900, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "spinner_rotation"
    ).value

    Canvas(modifier = modifier.rotate(rotation)) {
        // The stroke is 10% of the shorter side, so 2.8dp in the 28dp tile; the arc's box is inset
        // by half a stroke on each side and shrunk by a full stroke so the thick line stays inside
        // the canvas. The 270-degree sweep from the top leaves a quarter gap, and round caps
        // soften its ends.
        val stroke = size.minDimension * 0.1f
        val inset = stroke / 2
        drawArc(
            color = tint,
            startAngle = -90f,
            sweepAngle = 270f,
            useCenter = false,
            topLeft = Offset(inset, inset),
            size = Size(size.width - stroke, size.height - stroke),
            style = Stroke(width = stroke, cap = StrokeCap.Round)
        )
    }
}
