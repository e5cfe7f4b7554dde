/*
 * Draws a card of recorded audio events, each row with a play control, a progress bar, an optional
 * label chip, time text and a delete control. The top composable holds two pieces of local state:
 * whether the list is expanded, and which event is waiting for delete confirmation. Play taps go
 * straight to onPlayClick. Delete taps only set the candidate, and onDeleteClick runs after the
 * dialog is confirmed. A row counts as active when its id matches playbackState.playingEventId,
 * and the helpers below switch to the on-accent colours for that row.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.SleepConfirmDialog
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.feature.sleep.report.SleepReportContract

/**
 * Colour aliases shared by the helpers. Each active/inactive pair is chosen per row from isActive,
 * so the active row is drawn on the primary colour with on-accent track, progress and text.
 */
private val CardBg = SleepReportColors.Card
private val CardStroke = SleepReportColors.Stroke
private val InactiveRowBg = SleepReportColors.Panel
private val ActiveRowBg = SleepReportColors.Primary
private val ActiveRowTrack = SleepReportColors.OnAccentTrack

private val ActiveRowProgress = SleepReportColors.OnAccentProgress
private val InactiveTrack = SleepReportColors.Grid
private val InactiveProgress = SleepReportColors.Placeholder
private val TitleColor = SleepReportColors.TextStrong
private val BodyColor = SleepReportColors.TextBody
private val SubtleColor = SleepReportColors.TextWeak
private val TinyColor = SleepReportColors.TextHint
private val Primary = SleepReportColors.Primary
/**
 * DangerText and DangerSoft are internal rather than private, so other files in this package can
 * use them. In this file only DangerText is used, for the dialog's confirm button.
 */
internal val DangerText = SleepReportColors.Danger
internal val DangerSoft = SleepReportColors.DangerSoft

@Composable
fun SleepReportAudioCenterSection(
    title: String,
    actionText: String,
    events: List<SleepReportContract.AudioEventUi>,
    playbackState: SleepReportContract.AudioPlaybackUiState = SleepReportContract.AudioPlaybackUiState(),
    collapseResetKey: Any = Unit,
    onPlayClick: (SleepReportContract.AudioEventUi) -> Unit,
    onDeleteClick: (SleepReportContract.AudioEventUi) -> Unit
) {
    // The expanded flag is saveable and keyed on collapseResetKey. Passing a different key value
    // drops the saved flag and starts collapsed again. The default Unit never changes, so with the
    // default the flag only resets when the user toggles it.
    var expanded by rememberSaveable(collapseResetKey) { mutableStateOf(false) }
    // deleteCandidate uses plain remember, so a pending confirmation is not restored after the
    // state is recreated. A non-null value is what makes the dialog show.
    var deleteCandidate by remember { mutableStateOf<SleepReportContract.AudioEventUi?>(null) }
    // Collapsed, the list keeps the first AudioTopEvents entries. With 5 events that is 3 rows.
    // With 2 events take returns both, and no handle is drawn.
    val visibleEvents = if (expanded) events else events.take(SleepReportLayout.AudioTopEvents)

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SleepReportDimens.CardRadius),
        color = CardBg,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = BorderStroke(0.5.dp, CardStroke)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            AudioHeader(title = title, actionText = actionText)
            Spacer(Modifier.height(12.dp))
            // An empty list shows only the hint, so neither rows nor the expand handle appear.
            if (events.isEmpty()) {
                EmptyAudioListHint()
            } else {
                visibleEvents.forEachIndexed { index, event ->
                    if (index > 0) {
                        Spacer(Modifier.height(8.dp))
                    }
                    // A row is active only when its id equals playingEventId. Every other row gets
                    // progress 0 and the play icon, even while something else is playing.
                    val isActive = playbackState.playingEventId == event.id
                    // isPlayingThis separates an active but paused row from a playing one. Both
                    // keep their progress and active colours, but only the playing row shows the
                    // pause icon.
                    AudioEventRow(
                        event = event,
                        isActive = isActive,
                        isPlayingThis = isActive && playbackState.isPlaying,
                        displayProgress = if (isActive) playbackState.progress else 0f,
                        onPlayClick = { onPlayClick(event) },
                        onDeleteClick = { deleteCandidate = event }
                    )
                }
                // The handle only appears when some events are hidden in the collapsed list
                if (events.size > SleepReportLayout.AudioTopEvents) {
                    // Each tap flips the flag. With 5 events this switches between showing 3 and 5
                    // rows, and the saved flag survives recreation until collapseResetKey changes.
                    ExpandHandle(expanded = expanded, onClick = { expanded = !expanded })
                }
            }
        }
    }
    // The dialog is composed after the Surface, outside the card layout. It draws nothing while
    // deleteCandidate is null.
    DeleteAudioConfirmDialog(
        event = deleteCandidate,
        onDismiss = { deleteCandidate = null },
        onConfirmDelete = { event ->
            deleteCandidate = null
            onDeleteClick(event)
        }
    )
}

@Composable
private fun DeleteAudioConfirmDialog(
    event: SleepReportContract.AudioEventUi?,
    onDismiss: () -> Unit,
    onConfirmDelete: (SleepReportContract.AudioEventUi) -> Unit
) {
    // A null event returns before SleepConfirmDialog is composed, which is why visible can be
    // passed as a constant true.
    val candidate = event ?: return
    // The body slot is empty, so the dialog shows only its title and the cancel and confirm
    // buttons.
    SleepConfirmDialog(
        visible = true,
        title = "温馨提示",
        onDismiss = onDismiss,
        onConfirm = { onConfirmDelete(candidate) },
        body = {},
        containerColor = SleepReportColors.Card,
        titleColor = TitleColor,
        cancelText = "取消",
        cancelColor = SubtleColor,
        confirmText = "删除",
        confirmTextColor = SleepReportColors.OnAccent,
        confirmColor = DangerText
    )
}

@Composable
internal fun AudioHeader(
    title: String,
    actionText: String
) {
    // The weighted inner row takes all leftover width, which pushes the action text to the right
    // edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                color = TitleColor,
                fontSize = SleepReportDimens.SectionTitle,
                fontWeight = FontWeight.Normal
            )
        }
        // Blank action text is left out completely rather than drawn as an empty Text.
        if (actionText.isNotBlank()) {
            Text(
                text = actionText,
                color = SubtleColor,
                fontSize = SleepReportTypeScale.Label,
                fontWeight = FontWeight.Normal,
                lineHeight = SleepReportTypeScale.Title,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Composable
internal fun EmptyAudioListHint() {
    // The hint uses the inactive row background and inner radius, so it matches the shape of a
    // real row.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(InactiveRowBg, RoundedCornerShape(SleepReportDimens.InnerRadius))
            .padding(horizontal = 18.dp, vertical = 22.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("暂无声音片段", color = BodyColor, fontSize = SleepReportTypeScale.Body, fontWeight = FontWeight.Normal)
        Spacer(Modifier.height(6.dp))
        Text(
            text = "开启睡眠监测后，这里会展示可回放的声音片段。",
            color = SubtleColor,
            fontSize = SleepReportTypeScale.Label,
            lineHeight = SleepReportTypeScale.Emphasis
        )
    }
}

@Composable
internal fun AudioEventRow(
    event: SleepReportContract.AudioEventUi,
    isActive: Boolean,
    isPlayingThis: Boolean,
    displayProgress: Float,
    onPlayClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    // Every colour in the row comes from isActive alone. canPlay and canDelete only affect the
    // buttons and the progress fill.
    val rowBg = if (isActive) ActiveRowBg else InactiveRowBg
    val primaryText = if (isActive) SleepReportColors.OnAccentProgress else BodyColor
    val secondaryText = if (isActive) SleepReportColors.OnAccentWeak else SubtleColor
    val trackColor = if (isActive) ActiveRowTrack else InactiveTrack
    val progressColor = if (isActive) ActiveRowProgress else InactiveProgress

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .background(rowBg, RoundedCornerShape(SleepReportDimens.InnerRadius))
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When canPlay is false the button is still drawn, greyed out, but its clickable is
        // disabled.
        PlayButton(
            enabled = event.canPlay,
            playing = isPlayingThis,
            activeRow = isActive,
            onClick = { onPlayClick() }
        )
        Spacer(Modifier.width(12.dp))
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight makes the progress line fill whatever width the chip and the time text
            // leave.
            AudioProgressLine(
                enabled = event.canPlay,
                displayProgress = displayProgress,
                trackColor = trackColor,
                progressColor = progressColor,
                modifier = Modifier.weight(1f)
            )
            // The chip and its leading spacer appear together, only when the label has non-blank
            // text.
            if (event.typeLabel.isNotBlank()) {
                Spacer(Modifier.width(10.dp))
                SoundLabelChip(
                    label = event.typeLabel,
                    activeRow = isActive,
                    textColor = secondaryText
                )
            }
            Spacer(Modifier.width(10.dp))
            // The time and the duration are joined with " / " on a single line, with an ellipsis
            // if they overflow.
            Text(
                text = "${event.timeText} / ${event.durationText}",
                color = primaryText,
                fontSize = SleepReportTypeScale.Body,
                fontWeight = FontWeight.Normal,
                lineHeight = SleepReportTypeScale.Emphasis,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        Spacer(Modifier.width(10.dp))
        // onDeleteClick is passed through unchanged. In this file it only sets the delete
        // candidate.
        DeleteButton(enabled = event.canDelete, activeRow = isActive, onClick = onDeleteClick)
    }
}

@Composable
private fun PlayButton(
    enabled: Boolean,
    playing: Boolean,
    activeRow: Boolean,
    onClick: () -> Unit
) {
    // The when checks the disabled case first, so a disabled active row still gets the placeholder
    // background, not the on-accent one.
    val background = when {
        !enabled -> SleepReportColors.Placeholder
        activeRow -> SleepReportColors.OnAccentProgress
        else -> Primary
    }
    val iconColor = when {
        !enabled -> SleepReportColors.OnAccent
        activeRow -> Primary
        else -> SleepReportColors.OnAccent
    }
    // indication = null removes the ripple. The remembered interaction source keeps its identity
    // across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(34.dp)
            .background(background, CircleShape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = { onClick() }
            ),
        contentAlignment = Alignment.Center
    ) {
        // The pause icon is drawn 2dp larger than the play icon. The content description follows
        // the same playing flag.
        AppIcon(
            resId = if (playing) AppIcons.pause else AppIcons.play,
            contentDescription = if (playing) "暂停" else "播放",
            size = if (playing) 20.dp else 18.dp,
            tint = iconColor
        )
    }
}

@Composable
private fun AudioProgressLine(
    enabled: Boolean,
    displayProgress: Float,
    trackColor: Color,
    progressColor: Color,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .height(4.dp)
            .background(trackColor, RoundedCornerShape(SleepReportDimens.PillRadius))
    ) {
        // The fill is skipped when the button is disabled or the progress is zero or negative.
        // coerceIn caps values above 1, so 1.3 fills the full width and 0.25 fills a quarter of
        // the track.
        if (enabled && displayProgress > 0f) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(displayProgress.coerceIn(0f, 1f))
                    .height(4.dp)
                    .background(progressColor, RoundedCornerShape(SleepReportDimens.PillRadius))
            )
        }
    }
}

@Composable
private fun SoundLabelChip(
    label: String,
    activeRow: Boolean,
    textColor: Color,
    modifier: Modifier = Modifier
) {
    // On an active row the chip gets the subtle on-accent background. Otherwise it uses the card
    // colour so it stands out from the panel-coloured row.
    val background = if (activeRow) SleepReportColors.OnAccentSubtle else SleepReportColors.Card
    // softWrap = false with Clip keeps a long label on one line and cuts it at the edge instead of
    // adding an ellipsis.
    Text(
        text = label,
        modifier = modifier
            .background(background, RoundedCornerShape(SleepReportDimens.PillRadius))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = textColor,
        fontSize = SleepReportTypeScale.Caption,
        fontWeight = FontWeight.Normal,
        lineHeight = SleepReportTypeScale.Body,
        maxLines = 1,
        softWrap = false,
        overflow = TextOverflow.Clip
    )
}

@Composable
private fun DeleteButton(
    enabled: Boolean,
    activeRow: Boolean,
    onClick: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    // The background and text colours depend only on activeRow. When enabled is false the
    // clickable is turned off, but the look stays the same.
    val background = when {
        activeRow -> SleepReportColors.OnAccentTrack
        else -> SleepReportColors.Placeholder
    }
    val textColor = when {
        activeRow -> SleepReportColors.OnAccentWeak
        else -> SleepReportColors.OnAccent
    }
    Box(
        modifier = Modifier
            .size(30.dp)
            .background(background, CircleShape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = { onClick() }
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "×",
            color = textColor,
            fontSize = SleepReportTypeScale.Emphasis,
            fontWeight = FontWeight.Normal,
            lineHeight = SleepReportTypeScale.Emphasis
        )
    }
}

/**
 * The handle is always clickable and shows one of two glyphs chosen by expanded. Its parent only
 * composes it when the list has more entries than AudioTopEvents.
 */
@Composable
internal fun ExpandHandle(
    expanded: Boolean,
    onClick: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(28.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onClick() }
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = if (expanded) "\ufe3f" else "\ufe40",
            color = TinyColor,
            fontSize = SleepReportTypeScale.Large,
            fontWeight = FontWeight.Normal
        )
    }
}

private object SleepReportLayout {
    /**
     * This one value sets both the number of rows shown while collapsed and the count the list
     * must exceed before the expand handle appears.
     */
    const val AudioTopEvents = 3
}
