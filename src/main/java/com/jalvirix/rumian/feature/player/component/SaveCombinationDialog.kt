/*
 * Shows a modal dialog where the user names the current set of white-noise tracks before saving
 * it, with a preview row of each track's icon and title. The name field starts from a default that
 * buildDefaultCombinationName derives from the tracks. It is kept in composition state keyed on
 * the track list and is cut to MAX_NAME_LENGTH characters on every edit. Cancelling or dismissing
 * calls onDismiss, while the save action passes the current text to onConfirm. The caller decides
 * when the dialog shows through the visible flag, and CombinationSoundItem draws one preview cell
 * per track.
 */
package com.jalvirix.rumian.feature.player.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.jalvirix.rumian.capability.playback.model.WhiteNoiseTrack
import com.jalvirix.rumian.core.ui.theme.LocalIconFontFamily
import com.jalvirix.rumian.core.ui.theme.LocalSleepElevations
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.core.ui.theme.decodeIconfontCode
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Sparkles

/**
 * Limit in UTF-16 chars, because both String.take and String.length count chars; it also drives
 * the counter below the field.
 */
private const val MAX_NAME_LENGTH = 16

/**
 * The dialog does not close itself: onConfirm and onDismiss only report the choice, so the caller
 * must set visible to false.
 */
@Composable
fun SaveCombinationDialog(
    visible: Boolean,
    tracks: List<WhiteNoiseTrack>,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // Returning early removes the remembered name from composition, so each time the dialog is
    // shown again the default name is rebuilt rather than the last edit being kept.
    if (!visible) return
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    val elevations = LocalSleepElevations.current
    // Keyed on tracks, so a list that is not equal to the previous one resets any typed text to a
    // fresh default. Truncation happens only in onValueChange, so a longer prefilled default is
    // shown in full until the first edit.
    var name by remember(tracks) { mutableStateOf(buildDefaultCombinationName(tracks)) }
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier
                .widthIn(max = 360.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(radii.xl),
            color = tokens.surfaceElevated,
            tonalElevation = elevations.card,
            shadowElevation = elevations.overlay,
        ) {
            Column(
                modifier = Modifier.padding(spacing.md),
                verticalArrangement = Arrangement.spacedBy(spacing.md),
            ) {
                Text(
                    text = "保存组合",
                    color = tokens.textStrong,
                    style = MaterialTheme.typography.titleLarge,
                )
                // Pasted or typed input beyond the limit is dropped from the end. For example, 20
                // chars become the first 16, so the field can never hold more than MAX_NAME_LENGTH
                // after an edit.
                BasicTextField(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(radii.sm))
                        .background(tokens.surfaceElevated)
                        .padding(horizontal = spacing.md, vertical = spacing.sm),
                    value = name,
                    onValueChange = { name = it.take(MAX_NAME_LENGTH) },
                    singleLine = true,
                    maxLines = 1,
                    textStyle = MaterialTheme.typography.bodyMedium.copy(color = tokens.textStrong),
                    cursorBrush = SolidColor(tokens.primary),
                )
                // Reads the same name state as the field, so it recomposes on each keystroke, for
                // example "5/16".
                Text(
                    text = "${name.length}/$MAX_NAME_LENGTH",
                    color = tokens.textWeak,
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.End,
                )
                Surface(
                    shape = RoundedCornerShape(radii.sm),
                    color = tokens.surfaceSoft,
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = spacing.sm, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(spacing.xs),
                    ) {
                        Icon(
                            imageVector = Lucide.Sparkles,
                            contentDescription = null,
                            tint = tokens.textWeak,
                            modifier = Modifier.padding(2.dp),
                        )
                        // Counts every track in the list, including those without a title or icon.
                        Text(
                            text = "包含上方 ${tracks.size} 个声音的当前状态",
                            color = tokens.textWeak,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
                // Only start padding is left at zero, so the first item lines up with the column
                // content and the last one can scroll clear of the edge.
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(spacing.sm),
                    contentPadding = PaddingValues(
                        end = spacing.md,
                        top = spacing.sm,
                        bottom = spacing.xs,
                    ),
                ) {
                    // soundId serves as the lazy-list key, so ids must be unique within tracks,
                    // because the lazy layout rejects duplicate keys. A null iconCode yields an
                    // empty string, which the item turns into the fallback note.
                    items(tracks, key = { it.soundId }) { track ->
                        CombinationSoundItem(
                            iconText = track.iconCode?.let(::decodeIconfontCode).orEmpty(),
                            text = track.title.orEmpty(),
                        )
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(spacing.sm),
                ) {
                    // Both actions take equal weight, so each gets half the row width, and each
                    // keeps at least the touch-target height.
                    TextAction(
                        text = "取消",
                        onClick = onDismiss,
                        modifier = Modifier.weight(1f),
                        minHeight = spacing.touchTarget,
                        contentPadding = PaddingValues(),
                    )
                    TextAction(
                        text = "保存",
                        onClick = { onConfirm(name) },
                        modifier = Modifier.weight(1f),
                        minHeight = spacing.touchTarget,
                        contentPadding = PaddingValues(),
                        color = tokens.primary,
                    )
                }
            }
        }
    }
}

/**
 * One preview cell: a pill-shaped badge of touch-target size with the glyph, then a single
 * ellipsized line of title.
 */
@Composable
private fun CombinationSoundItem(modifier: Modifier = Modifier, iconText: String, text: String) {
    val iconFont = LocalIconFontFamily.current
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // The badge has a fixed size, so long glyph text is not allowed to change the row height.
        Surface(
            shape = RoundedCornerShape(LocalSleepRadii.current.pill),
            color = tokens.primaryContainer,
            modifier = Modifier.size(spacing.touchTarget),
        ) {
            Box(contentAlignment = Alignment.Center) {
                Text(
                    // The glyph is only shown with the icon font; otherwise a music note.
                    text = if (iconFont != null && iconText.isNotBlank()) iconText else "♪",
                    color = tokens.primary,
                    fontFamily = iconFont ?: FontFamily.Default,
                    fontWeight = FontWeight.Normal,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
        }
        Spacer(modifier = Modifier.height(spacing.sm))
        // Titles are cut to one line with an ellipsis, so cells with long names stay the same
        // height.
        Text(
            text = text,
            color = tokens.textWeak,
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Builds the prefilled name from the first usable track title, falling back to a fixed generic
 * name.
 */
private fun buildDefaultCombinationName(tracks: List<WhiteNoiseTrack>): String {
    // Scans the tracks in order and skips those whose title is null or blank after trimming. For
    // titles [null, "  ", " Rain "] the result is "Rain", without the surrounding spaces.
    val firstName = tracks.firstNotNullOfOrNull { it.title?.trim()?.takeIf(String::isNotBlank) }
    // The first branch covers an empty list and lists where no title survives, giving the generic
    // name. Otherwise the chosen title gets a fixed suffix, for example "Rain" plus the suffix.
    return when {
        firstName.isNullOrBlank() -> "我的白噪音组合"
        else -> "${firstName}的组合"
    }
}
