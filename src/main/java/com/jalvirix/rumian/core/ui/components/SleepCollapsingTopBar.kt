/*
 * Draws a top bar that blends from a see-through overlay on header media into a solid header as
 * one progress value rises. A single clamped progress p drives every blend: the container's alpha,
 * the tint of the back and action icons, and the title's colour and opacity. The back button sits
 * at the start and the actions in a row at the end. The title is centred between them with equal
 * side insets.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.LocalSleepComponentSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepIconSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing

/**
 * Top bar over a detail page's header media. At [progress] 0 it is transparent, its icons sit on
 * round [mediaScrimColor] backs in the media colours and the title is hidden; towards 1 the
 * [containerColor] fades in, the icons and title move to [headerContentColor] and the title
 * appears. Progress outside 0..1 is clamped.
 */
@Composable
fun SleepCollapsingTopBar(
    title: String,
    progress: Float,
    onBack: () -> Unit,
    containerColor: Color,
    headerContentColor: Color,
    mediaContentColor: Color,
    mediaSecondaryContentColor: Color,
    mediaScrimColor: Color,
    modifier: Modifier = Modifier,
    actions: List<SleepCollapsingTopBarAction> = emptyList(),
) {
    val spacing = LocalSleepSpacing.current
    val iconSizes = LocalSleepIconSizes.current
    val componentSizes = LocalSleepComponentSizes.current
    // Progress is clamped once here and every blend below uses p, e.g. a progress of 1.3 acts as
    // 1.
    val p = progress.coerceIn(0f, 1f)
    val iconColor = lerp(mediaContentColor, headerContentColor, p)
    // Disabled actions blend from the secondary media colour and are then forced to 40% alpha at
    // every progress.
    val disabledIconColor = lerp(mediaSecondaryContentColor, headerContentColor, p).copy(alpha = 0.4f)

    // Container alpha is scaled by p, so an opaque container at p 0.25 draws at alpha 0.25. The
    // safe-drawing inset comes before height, so the bar height is added below the status bar
    // rather than including it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(containerColor.copy(alpha = containerColor.alpha * p))
            .windowInsetsPadding(
                WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal),
            )
            .height(componentSizes.topBarHeight)
            .padding(horizontal = spacing.md),
    ) {
        // The round back keeps mediaScrimColor at every progress; only the icon tint follows p.
        SleepIconButton(
            onClick = onBack,
            modifier = Modifier.align(Alignment.CenterStart),
            containerColor = mediaScrimColor,
        ) {
            AppIcon(
                resId = AppIcons.back,
                contentDescription = "返回",
                tint = iconColor,
                size = iconSizes.standard,
            )
        }
        // The title is inset by one touch target per action on each side so it stays centred.
        val sideInset = spacing.touchTarget * maxOf(1, actions.size) + spacing.sm
        // The inset is the same on both sides, e.g. two actions reserve 2 × touchTarget + sm left
        // and right. alpha(p) hides the title fully at 0.
        Text(
            text = title,
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = sideInset)
                .alpha(p),
            color = lerp(mediaContentColor, headerContentColor, p),
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Medium),
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Actions are laid out from the end edge in list order.
        Row(
            modifier = Modifier.align(Alignment.CenterEnd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each action keeps its own enabled flag; a disabled one ignores taps and takes the
            // dimmed tint.
            actions.forEach { action ->
                SleepIconButton(
                    onClick = action.onClick,
                    enabled = action.enabled,
                    containerColor = mediaScrimColor,
                ) {
                    AppIcon(
                        resId = action.icon,
                        contentDescription = action.contentDescription,
                        tint = if (action.enabled) iconColor else disabledIconColor,
                        size = iconSizes.standard,
                    )
                }
            }
        }
    }
}
