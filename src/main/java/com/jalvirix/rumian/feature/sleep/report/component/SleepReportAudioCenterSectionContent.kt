/*
 * Renders the audio part of the sleep report card. It shows a header, then either the audio event
 * rows or an empty hint, then an optional expand handle and an optional playback error banner.
 * Playback state decides which row shows as active, and row actions only write caller-held state
 * or call back to the caller.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.feature.sleep.report.SleepReportContract

/**
 * The caller owns expanded and pendingDeleteEvent, and this composable only writes them: the
 * handle toggles expansion and a row's delete action stores its event. Rows come from
 * visibleEvents exactly as given, while events is only counted to decide whether the handle
 * appears.
 */
@Composable
private fun SleepReportAudioCenterSectionContent(
    title: String,
    actionText: String,
    visibleEvents: List<SleepReportContract.AudioEventUi>,
    events: List<SleepReportContract.AudioEventUi>,
    expanded: MutableState<Boolean>,
    audioPlayback: SleepReportContract.AudioPlaybackUiState,
    onPlayClick: (SleepReportContract.AudioEventUi) -> Unit,
    pendingDeleteEvent: MutableState<SleepReportContract.AudioEventUi?>,
) {
    Column(
        modifier = Modifier.padding(
            horizontal = SleepReportDimens.CardInnerHorizontal,
            vertical = SleepReportDimens.CardInnerVertical,
        ),
    ) {
        AudioHeader(title = title, actionText = actionText)
        Spacer(modifier = Modifier.height(14.dp))
        if (visibleEvents.isEmpty()) {
            EmptyAudioListHint()
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                visibleEvents.forEach { event ->
                    val isActive = audioPlayback.playingEventId == event.id
                    // A row is active when its event id equals playingEventId. Only that row gets
                    // the real progress and can show as playing. For example, if event b is
                    // paused, b shows its progress but isPlayingThis is false, and every other row
                    // gets 0f.
                    AudioEventRow(
                        event = event,
                        isActive = isActive,
                        isPlayingThis = isActive && audioPlayback.isPlaying,
                        displayProgress = if (isActive) audioPlayback.progress else 0f,
                        onPlayClick = { onPlayClick(event) },
                        onDeleteClick = { pendingDeleteEvent.value = event },
                    )
                }
            }
        }

        // The expand handle only appears when there are more than three events.
        if (events.size > 3) {
            Spacer(modifier = Modifier.height(12.dp))
            ExpandHandle(
                expanded = expanded.value,
                onClick = { expanded.value = !expanded.value },
            )
        }

        // A null or blank message renders nothing, not even the spacer above the banner.
        audioPlayback.errorMessage
            ?.takeIf { it.isNotBlank() }
            ?.let { message ->
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = message,
                    color = DangerText,
                    fontSize = SleepReportTypeScale.Label,
                    lineHeight = SleepReportTypeScale.LineSmall,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = DangerSoft,
                            shape = RoundedCornerShape(SleepReportDimens.CompactRadius),
                        )
                        .padding(horizontal = 12.dp, vertical = 9.dp),
                )
            }
    }
}
