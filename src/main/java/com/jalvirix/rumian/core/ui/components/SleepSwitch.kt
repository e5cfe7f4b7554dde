/*
 * Draws a 44×26 dp switch on a Canvas, where one animated progress value from 0 to 1 drives both
 * the track colour and the thumb position. A null callback leaves the switch display-only, with no
 * toggle handling. When disabled, the track and thumb are dimmed.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * 紧凑型开关。
 *
 * 约 44×26 的滑动开关，关闭时轨道为低透明白色，开启时高亮色。
 */
@Composable
fun SleepSwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    checkedTrackColor: Color = SleepSwitchDefaults.CheckedTrackColor,
    uncheckedTrackColor: Color = SleepSwitchDefaults.UncheckedTrackColor,
    thumbColor: Color = SleepSwitchDefaults.ThumbColor,
) {
    // Animates toward 1 when checked and toward 0 otherwise, so the colour and the thumb slide
    // together instead of jumping.
    val progress by
        animateFloatAsState(
            targetValue = if (checked) 1f else 0f,
            label = "sleep_switch_progress",
        )
    val interaction = remember { MutableInteractionSource() }
    // The indication is null, so taps show no ripple, and toggleable passes the negated checked
    // value to the callback.
    val toggle =
        if (onCheckedChange == null) {
            modifier
        } else {
            modifier.toggleable(
                value = checked,
                interactionSource = interaction,
                indication = null,
                enabled = enabled,
                role = Role.Switch,
                onValueChange = onCheckedChange,
            )
        }
    val trackColor = lerp(uncheckedTrackColor, checkedTrackColor, progress)
    // A disabled track scales its own alpha by 0.45, so the default unchecked white at 0.12
    // becomes about 0.054, while the thumb is set to a flat 0.45.
    val trackAlpha = if (enabled) trackColor else trackColor.copy(alpha = trackColor.alpha * 0.45f)
    val thumb = if (enabled) thumbColor else thumbColor.copy(alpha = 0.45f)

    Canvas(toggle.size(width = 44.dp, height = 26.dp)) {
        val r = size.height / 2f
        drawRoundRect(
            color = trackAlpha,
            cornerRadius = CornerRadius(r, r),
        )
        val thumbR = 11.dp.toPx()
        val inset = 2.dp.toPx()
        val startX = inset + thumbR
        val endX = size.width - inset - thumbR
        // With an 11 dp thumb and a 2 dp inset, the centre moves from 13 dp to 31 dp, which leaves
        // a 2 dp gap to the track edge at both ends.
        val cx = startX + (endX - startX) * progress
        drawCircle(
            color = thumb,
            radius = thumbR,
            center = Offset(cx, size.height / 2f),
        )
    }
}
