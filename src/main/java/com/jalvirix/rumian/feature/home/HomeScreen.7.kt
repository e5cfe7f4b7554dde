package com.jalvirix.rumian.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable

// MiniCircle draws one small home item: a tinted circular icon above a title and
// a subtitle, with the whole item acting as a clickable surface without ripple
// that fires a haptic tick.
@Composable
private fun MiniCircle(
    palette: HomePalette,
    dimmed: Boolean,
    bg: Color,
    tint: Color,
    title: String,
    subtitle: String,
    iconRes: Int?,
    onClick: () -> Unit
) {
    val haptic = LocalHapticFeedback.current

    val miniTitle = palette.miniTitle
    val miniSubTitle = palette.miniSubTitle

    // copy replaces alpha rather than scaling it, so a dimmed circle is always 0.38 opaque
    // whatever alpha bg arrives with. The icon stays at 0.90, so it reads clearly over the faded
    // fill.
    val miniCircleBg = if (dimmed) bg.copy(alpha = 0.38f) else bg
    // Alpha is overwritten even when not dimmed, so any alpha already in tint is discarded for
    // 1.0.
    val miniCircleIconTint = tint.copy(alpha = if (dimmed) 0.90f else 1.0f)

    Column(
        modifier = Modifier.width(HomeDimens.miniItemW),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Only the circle takes taps. The title and subtitle below are outside this Surface and do
        // not respond.
        Surface(
            modifier = Modifier.sleepNoRippleClickable {
                // The haptic tick fires before onClick, so it is felt even if onClick leaves the
                // screen.
                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                onClick()
            },
            shape = RoundedCornerShape(999.dp),
            color = Color.Transparent,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp
        ) {
            Box(
                modifier = Modifier
                    .size(HomeDimens.miniCircle)
                    .clip(RoundedCornerShape(999.dp))
                    .background(miniCircleBg),
                contentAlignment = Alignment.Center
            ) {
                // A null iconRes leaves an empty circle that is still clickable.
                if (iconRes != null) {
                    AppIcon(
                        resId = iconRes,
                        contentDescription = title,
                        size = 40.dp,
                        tint = miniCircleIconTint
                    )
                }
            }
        }

        Spacer(Modifier.height(HomeDimens.miniGap))

        Text(
            text = title,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
            color = miniTitle,
        )

        Text(
            text = subtitle,
            style = MaterialTheme.typography.bodySmall,
            color = miniSubTitle,
        )
    }
}
