/*
 * Renders a row for a white-noise track with a tappable icon, a striped seek bar and minus/plus
 * step buttons, in two variants: volume and playback speed. VolumeItem and SpeedItem each convert
 * the track's float value into an integer progress with a maximum, and build the label. Both pass
 * that to the shared TrackAdjustItem layout. Seek-bar changes go back through each variant's
 * onValueChanged, which turns the integer back into a volume percentage or a speed. The toggle and
 * step buttons only forward their callbacks, so the step size and play state are handled by the
 * caller.
 */
package com.jalvirix.rumian.feature.player.component.volume

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvirix.rumian.capability.playback.model.WhiteNoiseTrack
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.LocalIconFontFamily
import com.jalvirix.rumian.core.ui.theme.decodeIconfontCode
import java.util.Locale
import kotlin.math.roundToInt

// ── 白噪音曲目音量调整组件 ─────────────────────────────────────────────────────

@Composable
fun VolumeItem(
    track: WhiteNoiseTrack,
    onVolumeChanged: (Int) -> Unit,
    onToggle: () -> Unit,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
    color: Color = Color(0xFFF6F7FB),
) {
    // Volume is treated as a 0..1 fraction and shown as a whole percentage, e.g. 0.456 becomes 45
    // because toInt truncates. Values above 1 or below 0 are clamped to 100 or 0.
    val value = (track.volume * 100f).toInt().coerceIn(0, 100)
    TrackAdjustItem(
        track = track,
        value = value,
        max = 100,
        label = null,
        color = color,
        onValueChanged = { v -> onVolumeChanged(v.coerceIn(0, 100)) },
        onToggle = onToggle,
        onDecrease = onDecrease,
        onIncrease = onIncrease,
    )
}

// ── 播放速度调整 ──────────────────────────────────────────────────────────────

private const val SPEED_PROGRESS_MAX = 10
/**
 * Speed is mapped to ticks of tenths, so the 0.5..1.5 speed range becomes ticks 5..15 and seek
 * progress 0..10.
 */
private const val MIN_SPEED = 0.5f
private const val MAX_SPEED = 1.5f
private const val MIN_SPEED_TICK = 5
private const val MAX_SPEED_TICK = 15

@Composable
fun SpeedItem(
    track: WhiteNoiseTrack,
    onSpeedChanged: (Float) -> Unit,
    onToggle: () -> Unit,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
    color: Color = Color(0xFFF6F7FB),
) {
    // Example: speed 1.24 gives 12.4, which rounds to tick 12, progress 7 and label "1.2x". Moving
    // the bar to 7 reports (7 + 5) / 10 = 1.2.
    val clamped = track.speed.coerceIn(MIN_SPEED, MAX_SPEED)
    val ticks = (clamped * 10f).roundToInt().coerceIn(MIN_SPEED_TICK, MAX_SPEED_TICK)
    val progress = (ticks - MIN_SPEED_TICK).coerceIn(0, SPEED_PROGRESS_MAX)
    TrackAdjustItem(
        track = track,
        value = progress,
        max = SPEED_PROGRESS_MAX,
        label = formatSpeed(ticks / 10f),
        color = color,
        onValueChanged = { v ->
            val newSpeed = (v + MIN_SPEED_TICK).coerceIn(MIN_SPEED_TICK, MAX_SPEED_TICK) / 10f
            onSpeedChanged(newSpeed)
        },
        onToggle = onToggle,
        onDecrease = onDecrease,
        onIncrease = onIncrease,
    )
}

// ── 共用布局 ──────────────────────────────────────────────────────────────────

@Composable
private fun TrackAdjustItem(
    track: WhiteNoiseTrack,
    value: Int,
    max: Int,
    label: String?,
    color: Color,
    onValueChanged: (Int) -> Unit,
    onToggle: () -> Unit,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
) {
    // When the track is not playing, the icon, bar and buttons use the lighter colour, and the
    // seek bar is disabled.
    val isPlaying = track.isPlaying
    val ctaTextColor = if (isPlaying) Color(0xFF2B2F36) else Color(0xFFB8BFCC)
    val stepButtonBg = Color(0xFFEEF1F7)
    // One interaction source is shared by the icon and both step buttons. indication = null means
    // none of them shows a press effect.
    val interactionSource = remember { MutableInteractionSource() }
    val iconFontFamily = LocalIconFontFamily.current
    // The decoded glyph is recomputed only when iconCode changes. A null code or a blank decode
    // result falls back to the note character.
    val icon = remember(track.iconCode) {
        val resolved = decodeIconfontCode(track.iconCode.orEmpty())
        resolved.ifBlank { "♪" }
    }
    val striped = remember(track.colorHex) { parseRgbHexColor(track.colorHex) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(color, RoundedCornerShape(8.dp))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(28.dp)
                .clickable(interactionSource = interactionSource, indication = null) { onToggle() },
            contentAlignment = Alignment.Center,
        ) {
            // Without an icon font in the composition, the glyph text cannot render, so a fixed
            // drawable is shown in the same tint.
            if (iconFontFamily != null) {
                Text(
                    text = icon,
                    color = ctaTextColor,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = iconFontFamily,
                )
            } else {
                AppIcon(resId = AppIcons.whiteNoise, contentDescription = null, tint = ctaTextColor, size = 20.dp)
            }
        }

        Spacer(Modifier.width(10.dp))

        // Progress reported by the bar is clamped to 0..max before it reaches the variant's
        // converter.
        StripedSeekBar(
            progress = value,
            max = max,
            enabled = isPlaying,
            activeColor = ctaTextColor,
            stripeColor = striped,
            label = label,
            modifier = Modifier.weight(1f),
            onProgressChanged = { v -> onValueChanged(v.coerceIn(0, max)) },
        )

        Spacer(Modifier.width(10.dp))

        // The minus and plus boxes only call onDecrease and onIncrease; the amount each step
        // changes is not decided here.
        Box(
            modifier = Modifier
                .size(28.dp)
                .background(stepButtonBg, RoundedCornerShape(6.dp))
                .clickable(interactionSource = interactionSource, indication = null) { onDecrease() },
            contentAlignment = Alignment.Center,
        ) { Text(text = "-", color = ctaTextColor, fontSize = 18.sp) }

        Spacer(Modifier.width(10.dp))

        Box(
            modifier = Modifier
                .size(28.dp)
                .background(stepButtonBg, RoundedCornerShape(6.dp))
                .clickable(interactionSource = interactionSource, indication = null) { onIncrease() },
            contentAlignment = Alignment.Center,
        ) { Text(text = "+", color = ctaTextColor, fontSize = 18.sp) }
    }
}

private fun formatSpeed(speed: Float): String {
    // Locale.US keeps the decimal separator a dot whatever the device locale, e.g. 1.0 formats as
    // "1.0x".
    val safe = speed.coerceIn(MIN_SPEED, MAX_SPEED)
    return String.format(Locale.US, "%.1f", safe) + "x"
}

private fun parseRgbHexColor(raw: String?): Color {
    val fallback = Color(0xFF6FA3FF)
    val hex = raw?.trim()?.removePrefix("#").orEmpty()
    // Only six hex digits are accepted, with an optional leading '#'. Example: "#FF8000" gives r =
    // 1, g = 128/255, b = 0 at full alpha. Non-hex characters make toInt throw, and runCatching
    // turns that into the fallback colour.
    if (hex.length != 6) return fallback
    return runCatching {
        val value = hex.toInt(radix = 16)
        val r = (value shr 16 and 0xFF) / 255f
        val g = (value shr 8 and 0xFF) / 255f
        val b = (value and 0xFF) / 255f
        Color(r, g, b, 1f)
    }.getOrDefault(fallback)
}
