/*
 * Draws a bottom sheet for choosing a playback stop timer: a row of minute presets, an optional
 * row of episode counts and an optional smart-stop option. Two local values, selectedMinutes and
 * selectedEpisodes, drive which option is highlighted. A tap sets them at once and then reports
 * the choice through a callback. An effect rewrites them from timerState whenever that state
 * changes, so the caller's state wins in the end. TimerSegmentedOptions draws each row as
 * equal-width cells and highlights the cell whose value equals the given selection.
 */
package com.jalvirix.rumian.feature.player.sheet

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvirix.rumian.capability.alarm.TimerUiState
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

/**
 * Value stored in selectedMinutes to mark smart stop as chosen; it lies outside the default minute
 * presets, which are all 0 or more.
 */
private const val SMART_TIMER_ITEM = -1

/**
 * Minute presets are deduplicated before display, and 0 is shown as the off label. Episode presets
 * are deduplicated and limited to positive values. onTimerSet receives the tapped minutes,
 * including 0 for off. onEpisodeTimerSet receives the episode count, and onSmartTimerSet takes no
 * value.
 */
@Composable
fun TimerBottomSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    timerState: TimerUiState,
    presetItems: List<Int> = listOf(0, 5, 10, 20, 30, 60, 90),
    episodePresetItems: List<Int> = listOf(1, 2, 3, 4, 5),
    initialMinutes: Int = 0,
    showEpisodeTimerOption: Boolean = false,
    showSmartTimerOption: Boolean = false,
    colors: TimerBottomSheetColors? = null,
    onTimerSet: (Int) -> Unit,
    onEpisodeTimerSet: (Int) -> Unit = {},
    onSmartTimerSet: () -> Unit
) {
    // remember has no keys, so these initial values seed only the first composition; the effect
    // below then replaces them from timerState on its first run, so initialMinutes affects only
    // that first frame.
    var selectedMinutes by remember { mutableStateOf(initialMinutes) }
    var selectedEpisodes by remember { mutableStateOf(timerState.selectedEpisodes) }

    // Keying on remainingSeconds makes this rerun on every countdown change, which overwrites any
    // local selection with what timerState reports. The branches are checked in order: smart, then
    // episode, then active minutes, then off. If isSmart and isEpisodeTimer were both true, the
    // smart branch would win and selectedEpisodes would become 0.
    LaunchedEffect(
        initialMinutes,
        timerState.isActive,
        timerState.isSmart,
        timerState.isEpisodeTimer,
        timerState.selectedEpisodes,
        timerState.remainingSeconds
    ) {
        when {
            timerState.isSmart -> {
                selectedMinutes = SMART_TIMER_ITEM
                selectedEpisodes = 0
            }
            timerState.isEpisodeTimer -> {
                selectedMinutes = 0
                selectedEpisodes = timerState.selectedEpisodes
            }
            // A running minute timer takes its minutes from timerState.selectedMinutes, not from
            // initialMinutes.
            timerState.isActive -> {
                selectedMinutes = timerState.selectedMinutes
                selectedEpisodes = 0
            }
            else -> {
                // With no timer running, both values drop to 0, which highlights the 0 (off)
                // preset in the minutes row.
                selectedMinutes = 0
                selectedEpisodes = 0
            }
        }
    }
    // Used only when the caller passes no colors. The smart option's selected background is
    // primary at 12% alpha, a light tint instead of the solid primary used for selected segments.
    val resolvedColors = colors ?: LocalSleepTokens.current.let { tokens ->
        TimerBottomSheetColors(
            sheet = tokens.surface0,
            optionSurface = tokens.surface2,
            selectedSurface = tokens.primary,
            smartSelectedSurface = tokens.primary.copy(alpha = 0.12f),
            strongText = tokens.textStrong,
            weakText = tokens.textWeak,
            selectedText = tokens.onPrimary,
            indicatorSelected = tokens.primary,
            indicatorUnselected = tokens.strokeSubtle,
            indicatorDot = tokens.onPrimary,
            scrim = tokens.scrim
        )
    }

    // The container, header, content and track all take the same sheet color, so the sheet reads
    // as one surface.
    PlayerSheetScaffold(
        visible = visible,
        onDismiss = onDismiss,
        containerColor = resolvedColors.sheet,
        headerColor = resolvedColors.sheet,
        contentColor = resolvedColors.sheet,
        trackColor = resolvedColors.sheet,
        scrimColor = resolvedColors.scrim
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The title follows the same precedence as the effect above. For an episode timer, the
            // 约 prefix is added only when timerState marks the remaining time as estimated.
            Text(
                text = when {
                    timerState.isSmart -> "智能停止已开启"
                    timerState.isEpisodeTimer -> {
                        val prefix = if (timerState.episodeTimeEstimated) "约 " else ""
                        "$prefix${timerState.formattedTime} 后关闭"
                    }
                    timerState.isActive -> "${timerState.formattedTime} 后关闭"
                    else -> "定时关闭"
                },
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = resolvedColors.strongText,
                modifier = Modifier.padding(bottom = 20.dp)
            )

            // Int.MIN_VALUE marks that no option in the row is selected
            TimerSegmentedOptions(
                options = presetItems.distinct(),
                selected = if (!timerState.isSmart && !timerState.isEpisodeTimer && selectedEpisodes <= 0) {
                    // Minutes are highlighted only when neither smart nor episode mode is active.
                    // If selectedMinutes holds SMART_TIMER_ITEM (-1) and no preset equals it, no
                    // cell lights up. On a tap, selectedEpisodes is cleared before onTimerSet
                    // runs, so the episode row loses its highlight right away.
                    selectedMinutes
                } else {
                    Int.MIN_VALUE
                },
                colors = resolvedColors,
                labelOf = { preset -> if (preset == 0) "关闭" else "$preset" },
                onSelect = {
                    selectedMinutes = it
                    selectedEpisodes = 0
                    onTimerSet(it)
                }
            )
            // When this flag is false, no episode row is drawn, but selectedEpisodes is still
            // tracked from timerState.
            if (showEpisodeTimerOption) {
                Spacer(modifier = Modifier.height(14.dp))
                Text(
                    text = "按集关闭",
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Medium,
                    color = resolvedColors.weakText,
                    modifier = Modifier.padding(start = 2.dp, bottom = 8.dp)
                )
                // Filtering to values above 0 keeps a zero or negative count out of the row. A
                // count of 1 is labelled as the current episode.
                TimerSegmentedOptions(
                    options = episodePresetItems.distinct().filter { it > 0 },
                    selected = if (timerState.isEpisodeTimer || selectedEpisodes > 0) {
                        // A positive local selectedEpisodes is enough to highlight a cell, so a
                        // tapped count shows before timerState reports the episode timer.
                        selectedEpisodes
                    } else {
                        Int.MIN_VALUE
                    },
                    colors = resolvedColors,
                    labelOf = { value -> if (value == 1) "本集" else "${value}集" },
                    onSelect = {
                        selectedMinutes = 0
                        selectedEpisodes = it
                        onEpisodeTimerSet(it)
                    }
                )
            }

            if (showSmartTimerOption) {
                Spacer(modifier = Modifier.height(14.dp))
                // Either source marks smart as selected: the confirmed timerState flag, or the
                // local sentinel set by a tap that timerState has not yet reflected.
                val smartSelected = timerState.isSmart || selectedMinutes == SMART_TIMER_ITEM
                // The whole row is the tap target, with no ripple. A tap sets the sentinel and
                // clears episodes before calling onSmartTimerSet.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            if (smartSelected) resolvedColors.smartSelectedSurface else resolvedColors.optionSurface,
                            RoundedCornerShape(12.dp)
                        )
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) {
                            selectedMinutes = SMART_TIMER_ITEM
                            selectedEpisodes = 0
                            onSmartTimerSet()
                        }
                        .padding(horizontal = 14.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .size(20.dp)
                            .background(
                                if (smartSelected) resolvedColors.indicatorSelected else resolvedColors.indicatorUnselected,
                                CircleShape
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // The filled inner dot appears only when selected, which makes the circle
                        // act as a radio indicator.
                        if (smartSelected) {
                            Box(
                                modifier = Modifier
                                    .size(8.dp)
                                    .background(resolvedColors.indicatorDot, CircleShape)
                            )
                        }
                    }
                    Column(modifier = Modifier.padding(start = 12.dp)) {
                        Text(
                            text = "智能停止",
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Bold,
                            color = resolvedColors.strongText
                        )
                        Text(
                            text = if (timerState.isSmart) {
                                timerState.smartStatusText
                            } else {
                                "睡眠监测确认你已入睡后，逐渐降低音量并关闭"
                            },
                            style = MaterialTheme.typography.bodySmall,
                            color = resolvedColors.weakText,
                            modifier = Modifier.padding(top = 3.dp),
                            lineHeight = 18.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * Options are not deduplicated here, so two equal values would both highlight; callers pass
 * distinct lists. An empty list yields only the padded background box.
 */
@Composable
private fun TimerSegmentedOptions(
    options: List<Int>,
    selected: Int,
    colors: TimerBottomSheetColors,
    labelOf: (Int) -> String,
    onSelect: (Int) -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                colors.optionSurface,
                RoundedCornerShape(8.dp)
            )
            .padding(6.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth()) {
            // Each cell gets equal weight, so cell width shrinks as options are added. The
            // remembered interaction source is tied to the cell's position in this loop.
            options.forEach { preset ->
                val isSelected = selected == preset
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 1.dp)
                        .background(
                            if (isSelected) colors.selectedSurface else Color.Transparent,
                            RoundedCornerShape(8.dp)
                        )
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { onSelect(preset) }
                        )
                        .padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // maxLines = 1 keeps labels from wrapping in narrow cells, which keeps all
                    // cells the same height.
                    Text(
                        text = labelOf(preset),
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Bold,
                        color = if (isSelected) colors.selectedText else colors.weakText,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
