package com.jalvirix.rumian.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.icon.AppIcons

/**
 * Full-screen backdrop of the immersive selection pages (breathing guide style, meditation
 * background sound): the fallback colour, the selected media edge to edge, a scrim over it, then
 * the page content. Without media only the fallback colour shows under the scrim.
 */
@Composable
fun ImmersiveMediaSelectionBackdrop(
    fallbackBackground: Color,
    scrim: Color,
    backgroundImage: (@Composable (Modifier) -> Unit)?,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(fallbackBackground),
    ) {
        backgroundImage?.invoke(Modifier.fillMaxSize())
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(scrim),
        )
        content()
    }
}

/** Round close button over media, drawn with the close icon in [tint]. */
@Composable
fun ImmersiveMediaSelectionCloseButton(
    onClick: () -> Unit,
    tint: Color,
    modifier: Modifier = Modifier,
) {
    SleepIconButton(
        onClick = onClick,
        modifier = modifier,
        containerColor = tint.copy(alpha = 0.12f),
    ) {
        AppIcon(
            resId = AppIcons.close,
            contentDescription = "关闭",
            size = 20.dp,
            tint = tint,
        )
    }
}

/**
 * Selectable media card of a fixed aspect ratio. The selected card gets a 2dp border in
 * [selectionColor] and its [selectedIndicator] drawn over the content; others a 1dp border in
 * [borderColor]. A disabled card is dimmed and ignores clicks.
 */
@Composable
fun ImmersiveMediaSelectionCardFrame(
    selected: Boolean,
    enabled: Boolean,
    aspectRatio: Float,
    selectionColor: Color,
    borderColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selectedIndicator: (@Composable BoxScope.() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    val shape = RoundedCornerShape(18.dp)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(aspectRatio)
            .alpha(if (enabled) 1f else 0.5f)
            .clip(shape)
            .background(borderColor)
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) selectionColor else borderColor,
                shape = shape,
            )
            .sleepNoRippleClickable(enabled = enabled, onClick = onClick),
    ) {
        content()
        if (selected && selectedIndicator != null) {
            selectedIndicator()
        }
    }
}

/** Rounded setting row on a translucent [background]; the whole row answers [onClick]. */
@Composable
fun ImmersiveMediaSelectionSettingRow(
    background: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(background)
            .sleepNoRippleClickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/** Rounded row holding a switch; a tap anywhere on the row flips [checked]. */
@Composable
fun ImmersiveMediaSelectionToggleRow(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    containerColor: Color,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    ImmersiveMediaSelectionSettingRow(
        background = containerColor,
        onClick = { onCheckedChange(!checked) },
        modifier = modifier,
        content = content,
    )
}
