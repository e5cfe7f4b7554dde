/*
 * Builds the pieces of a paid-preview listening panel as stateless Compose functions: a gradient
 * header card with playback status and track text, a circular close button, a square artwork frame
 * with a progress fill and play/pause badge, a centred row of three benefits, and a full-width
 * pill-shaped action button. None of them holds playback state; callers pass in the remaining
 * time, progress and play/ended flags on each recomposition, and receive clicks through plain
 * callbacks. Every clickable here uses a remembered interaction source with indication set to
 * null, so taps show no ripple.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.VipPreviewPalette

@Composable
fun VipPreviewHeaderCard(
    title: String,
    subtitle: String,
    remainingSeconds: Int,
    isPlaying: Boolean,
    isEnded: Boolean,
    artwork: @Composable () -> Unit,
) {
    // The box is 108dp tall while the inner row is 94dp and centred, leaving 7dp of gradient above
    // and below the content. The row's own align overrides the TopStart content alignment.
    Box(
        Modifier
            .fillMaxWidth()
            .height(108.dp)
            .background(
                Brush.horizontalGradient(
                    listOf(
                        VipPreviewPalette.header,
                        VipPreviewPalette.headerSoft,
                    )
                )
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(94.dp)
                .align(Alignment.CenterStart)
                .padding(start = 22.dp, end = 22.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The caller's slot is drawn unsized here, so its own modifier decides its width; the
            // 14dp spacer then separates it from the text column.
            artwork()
            Spacer(Modifier.width(14.dp))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // isEnded is checked first, so the ended message wins even if isPlaying is still
                // true. Otherwise the seconds value is inserted as given, e.g. 12 while playing
                // reads as playing with 12s of preview left; negative or zero values are not
                // filtered.
                val statusText = when {
                    isEnded -> "本次试听已结束"
                    isPlaying -> "播放中，剩余试听${remainingSeconds}s"
                    else -> "已暂停，剩余试听${remainingSeconds}s"
                }
                Text(
                    text = statusText,
                    color = VipPreviewPalette.metaStrong,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    text = "$title - $subtitle",
                    color = VipPreviewPalette.metaWeak,
                    style = MaterialTheme.typography.labelMedium.copy(
                        fontWeight = FontWeight.Normal,
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}


@Composable
fun VipPreviewCloseButton(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembering the source keeps one instance across recompositions instead of creating a new
    // one each time.
    val interactionSource = remember { MutableInteractionSource() }
    Surface(
        modifier = modifier
            .size(34.dp)
            .clip(CircleShape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onDismiss,
            ),
        shape = CircleShape,
        color = VipPreviewPalette.closeSurface.copy(alpha = 0.92f),
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = "⌃",
                color = VipPreviewPalette.closeIcon,
                fontSize = 23.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 23.sp,
            )
        }
    }
}

@Composable
fun VipPreviewArtworkFrame(
    progress: Float,
    isPlaying: Boolean,
    isEnded: Boolean,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Progress outside 0..1 is clamped so fillMaxHeight never receives an invalid fraction; e.g.
    // 1.3 becomes 1.0 and -0.2 becomes 0.
    val clampedProgress = progress.coerceIn(0f, 1f)
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(68.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(VipPreviewPalette.track)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Content is drawn first so the progress overlay and the badge, declared after it, paint
        // on top in that order.
        content()
        // Values at or below 0.001 skip the overlay entirely. Above that, the fill grows from the
        // bottom: 0.5 covers the lower 34dp of the 68dp frame.
        if (clampedProgress > 0.001f) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .fillMaxHeight(clampedProgress)
                    .background(
                        VipPreviewPalette.sheet.copy(alpha = 0.42f)
                    )
            )
        }

        Surface(
            modifier = Modifier.size(30.dp),
            shape = CircleShape,
            color = VipPreviewPalette.mediaScrim,
        ) {
            Box(contentAlignment = Alignment.Center) {
                AppIcon(
                    resId = if (isPlaying && !isEnded) AppIcons.pause else AppIcons.play,
                    contentDescription = if (isPlaying && !isEnded) "暂停试听" else "继续试听",
                    size = 16.dp,
                    tint = VipPreviewPalette.sheet,
                )
            }
        }
    }
}

@Composable
fun VipPreviewBenefitRow(
    green: Color,
    textColor: Color,
) {
    // The three items sit centred with two dividers between them, so the row's width is their
    // natural size and not stretched to the parent.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        VipPreviewBenefitItem(
            text = "完整播放",
            green = green,
            textColor = textColor,
        )
        VipPreviewBenefitDivider()
        VipPreviewBenefitItem(
            text = "更多会员内容",
            green = green,
            textColor = textColor,
        )
        VipPreviewBenefitDivider()
        VipPreviewBenefitItem(
            text = "后台播放",
            green = green,
            textColor = textColor,
        )
    }
}

/**
 * Shared by the benefit row; the check badge uses the passed colour at 12% alpha for its circle
 * and at full strength for the glyph.
 */
@Composable
private fun VipPreviewBenefitItem(
    text: String,
    green: Color,
    textColor: Color,
) {
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Surface(
            modifier = Modifier.size(18.dp),
            shape = CircleShape,
            color = green.copy(alpha = 0.12f),
        ) {
            Box(contentAlignment = Alignment.Center) {
                Text(
                    text = "✓",
                    color = green,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 12.sp,
                )
            }
        }
        Spacer(Modifier.width(6.dp))
        Text(
            text = text,
            color = textColor,
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
        )
    }
}

@Composable
private fun VipPreviewBenefitDivider() {
    // Padding is applied before width, so the divider occupies 19dp horizontally (9 + 1 + 9) but
    // only the middle 1dp is coloured.
    Box(
        modifier = Modifier
            .padding(horizontal = 9.dp)
            .width(1.dp)
            .height(14.dp)
            .background(VipPreviewPalette.divider)
    )
}

@Composable
fun VipPreviewPrimaryButton(
    text: String,
    backgroundColor: Color,
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clip(RoundedCornerShape(25.dp))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            ),
        shape = RoundedCornerShape(25.dp),
        color = backgroundColor,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = text,
                color = VipPreviewPalette.sheet,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.Bold,
                ),
            )
        }
    }
}
