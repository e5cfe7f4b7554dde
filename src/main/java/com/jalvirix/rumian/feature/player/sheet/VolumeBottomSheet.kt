/*
 * Renders a bottom sheet with volume and speed controls for up to three tracks, each section
 * headed by a reset action. For each track, the composable picks a reset target from the caller's
 * resetRecipe. It falls back to a snapshot taken when the sheet's track set or visibility changed,
 * then to the track's current values. A reset button is enabled only while some visible track
 * differs from its target. Every edit leaves through the callbacks, so the sheet keeps no editable
 * state beyond that remembered snapshot.
 */
package com.jalvirix.rumian.feature.player.sheet

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.capability.playback.model.MixTrackRecipe
import com.jalvirix.rumian.capability.playback.model.WhiteNoiseTrack
import com.jalvirix.rumian.capability.playback.model.normalizedMixRecipe
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.feature.player.component.volume.SpeedItem
import com.jalvirix.rumian.feature.player.component.volume.VolumeItem
import kotlin.math.abs
import kotlin.math.roundToInt

@Composable
fun VolumeBottomSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    tracks: List<WhiteNoiseTrack>,
    resetRecipe: List<MixTrackRecipe>,
    onResetVolumes: (List<MixTrackRecipe>) -> Unit,
    onResetSpeeds: (List<MixTrackRecipe>) -> Unit,
    onVolumeChanged: (soundId: Long, volumePercent: Int) -> Unit,
    onSpeedChanged: (soundId: Long, speed: Float) -> Unit,
    onSoundToggle: (soundId: Long) -> Unit
) {
    val colors = LocalSleepTokens.current
    // Only the first three tracks get rows; a list of two yields two rows and an empty list yields
    // none.
    val visibleTracks = tracks.take(3)
    // Ordered id key for the snapshot below: ids 4 and 9 give "4|9", so a change of sounds or
    // their order retakes the snapshot.
    val visibleTracksSignature = visibleTracks.joinToString("|") { it.soundId.toString() }
    // Snapshot of the values the tracks had when the sheet was shown for this set of sounds
    val startVolumesRecipe = remember(visibleTracksSignature, visible) {
        // Volume is stored as a whole percent and speed is normalized, so later comparisons
        // against the reset target use the same units.
        visibleTracks.map { MixTrackRecipe(it.soundId, it.volume.toVolumePercent(), MixTrackRecipe.normalizeSpeed(it.speed)) }
    }
    // If the recipe holds duplicate soundIds, associateBy keeps the last one.
    val latestResetRecipeMap = resetRecipe.normalizedMixRecipe().associateBy { it.soundId }
    val latestStartVolumesMap = startVolumesRecipe.associateBy { it.soundId }
    // Precedence per track: caller's reset recipe, then the opening snapshot, then current values;
    // in the last case the target equals the track's state, so that track counts as unchanged.
    val effectiveResetRecipe = visibleTracks.map { track ->
        latestResetRecipeMap[track.soundId]
            ?: latestStartVolumesMap[track.soundId]
            ?: MixTrackRecipe(
                soundId = track.soundId,
                volumePercent = track.volume.toVolumePercent(),
                speed = MixTrackRecipe.normalizeSpeed(track.speed)
            )
    }
    val effectiveResetRecipeMap = effectiveResetRecipe.associateBy { it.soundId }
    // Compared as rounded percents, so 0.504 (50.4) and 0.496 (49.6) both become 50 and count as
    // equal.
    val volumeChanged = visibleTracks.any { track ->
        val expected = effectiveResetRecipeMap[track.soundId] ?: return@any false
        track.volume.toVolumePercent() != expected.volumePercent
    }
    // Speeds are compared with a tolerance through isSameSpeed, not with exact float equality.
    val speedChanged = visibleTracks.any { track ->
        val expected = effectiveResetRecipeMap[track.soundId] ?: return@any false
        !isSameSpeed(track.speed, expected.speed)
    }

    PlayerSheetScaffold(
        visible = visible,
        onDismiss = onDismiss,
        containerColor = colors.bg1,
        contentColor = colors.bg1
    ) {
        SectionHeader(
            title = "音量调节",
            titleColor = colors.textStrong,
            actionText = "重置",
            isEnabled = volumeChanged,
            actionTextColor = if (volumeChanged) colors.textStrong else colors.onDisabled,
            actionBackground = if (volumeChanged) colors.surface2 else colors.disabled,
            onActionClick = {
                if (volumeChanged) {
                    // The same full recipe, speeds included, is passed to both reset callbacks;
                    // each section decides which part it applies.
                    onResetVolumes(effectiveResetRecipe)
                }
            }
        )
        Spacer(modifier = Modifier.height(14.dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.surfaceElevated, RoundedCornerShape(PlayerSheetDefaults.InnerCardRadius))
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The step buttons move one percent from the rounded current value and clamp to
            // 0..100, so decreasing at 0 sends 0 again.
            visibleTracks.forEach { track ->
                VolumeItem(
                    track = track,
                    onVolumeChanged = { onVolumeChanged(track.soundId, it) },
                    onToggle = { onSoundToggle(track.soundId) },
                    onDecrease = {
                        onVolumeChanged(track.soundId, (track.volume.toVolumePercent() - 1).coerceIn(MIN_VOLUME_PERCENT, MAX_VOLUME_PERCENT))
                    },
                    onIncrease = {
                        onVolumeChanged(track.soundId, (track.volume.toVolumePercent() + 1).coerceIn(MIN_VOLUME_PERCENT, MAX_VOLUME_PERCENT))
                    },
                    color = colors.surfaceElevated
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))
        SectionHeader(
            title = "倍速调节",
            titleColor = colors.textStrong,
            actionText = "重置",
            isEnabled = speedChanged,
            actionTextColor = if (speedChanged) colors.textStrong else colors.onDisabled,
            actionBackground = if (speedChanged) colors.surface2 else colors.disabled,
            onActionClick = {
                if (speedChanged) {
                    onResetSpeeds(effectiveResetRecipe)
                }
            }
        )
        Spacer(modifier = Modifier.height(10.dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.surfaceElevated, RoundedCornerShape(PlayerSheetDefaults.InnerCardRadius))
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Step buttons move speed by one tenth through adjustSpeed, snapping off-grid values
            // first.
            visibleTracks.forEach { track ->
                SpeedItem(
                    track = track,
                    onSpeedChanged = { onSpeedChanged(track.soundId, it) },
                    onToggle = { onSoundToggle(track.soundId) },
                    onDecrease = { onSpeedChanged(track.soundId, adjustSpeed(track.speed, -1)) },
                    onIncrease = { onSpeedChanged(track.soundId, adjustSpeed(track.speed, +1)) },
                    color = colors.surfaceElevated
                )
            }
        }
    }
}

@Composable
private fun SectionHeader(
    title: String,
    titleColor: Color,
    actionText: String,
    isEnabled: Boolean,
    actionTextColor: Color,
    actionBackground: Color,
    onActionClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            color = titleColor,
            fontSize = PlayerSheetDefaults.TitleFontSize,
            fontWeight = FontWeight.Bold
        )
        // The action pill has no ripple; with enabled false, taps are ignored, and onActionClick
        // also rechecks the flag before it acts.
        Text(
            text = actionText,
            modifier = Modifier
                .background(actionBackground, RoundedCornerShape(PlayerSheetDefaults.CapsuleRadius))
                .clickable(
                    interactionSource = remember {
                        MutableInteractionSource()
                    },
                    indication = null,
                    enabled = isEnabled,
                    onClick = { onActionClick() }
                )
                .padding(horizontal = 12.dp, vertical = 4.dp),
            color = actionTextColor,
            fontSize = PlayerSheetDefaults.ActionFontSize,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Clamps to 0..1 before scaling, so 1.2 gives 100 and 0.456 gives 45.6, rounded to 46.
 */
private fun Float.toVolumePercent(): Int = (coerceIn(0f, 1f) * 100f).roundToInt().coerceIn(MIN_VOLUME_PERCENT, MAX_VOLUME_PERCENT)

private const val MIN_VOLUME_PERCENT = 0
private const val MAX_VOLUME_PERCENT = 100
private const val MIN_SPEED = 0.5f
private const val MAX_SPEED = 1.5f
/**
 * Speed ticks are tenths of speed, so 5..15 matches the range from MIN_SPEED to MAX_SPEED.
 */
private const val MIN_SPEED_TICK = 5
private const val MAX_SPEED_TICK = 15
/**
 * Tolerance for the speed comparison in isSameSpeed.
 */
private const val SPEED_COMPARE_EPS = 0.01f

/**
 * Example: 1.04 gives tick 10, and +1 gives 11, so 1.1 is returned; at 1.5, tick 16 is clamped to
 * 15, so the result stays 1.5.
 */
private fun adjustSpeed(speed: Float, deltaTick: Int): Float {
    val current = speed.coerceIn(MIN_SPEED, MAX_SPEED)
    val currentTick = (current * 10f).roundToInt()
    return (currentTick + deltaTick)
        .coerceIn(MIN_SPEED_TICK, MAX_SPEED_TICK) / 10f
}

/**
 * Both speeds pass through normalizeSpeed before the absolute difference is checked against 0.01.
 */
private fun isSameSpeed(current: Float, target: Float): Boolean {
    return abs(MixTrackRecipe.normalizeSpeed(current) - MixTrackRecipe.normalizeSpeed(target)) <= SPEED_COMPARE_EPS
}
