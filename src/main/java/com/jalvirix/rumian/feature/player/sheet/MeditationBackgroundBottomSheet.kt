/*
 * Shows a full-screen picker of meditation background sounds over the selected sound's image, with
 * a settings row that opens a second sheet for how many minutes background audio keeps playing
 * after the voice ends. Sound list, loading flag, selected id and minutes all come from the
 * caller. Taps are only reported back through onSelect and onBackgroundContinueMinutesChange, so
 * highlights change once the caller passes new values. The only state kept here is whether the
 * timer sheet is open. That sheet is composed after the backdrop, and the picker's own back
 * handler is switched off while the sheet is showing.
 */
package com.jalvirix.rumian.feature.player.sheet

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.ImmersiveMediaSelectionBackdrop
import com.jalvirix.rumian.core.ui.components.ImmersiveMediaSelectionCardFrame
import com.jalvirix.rumian.core.ui.components.ImmersiveMediaSelectionCloseButton
import com.jalvirix.rumian.core.ui.components.ImmersiveMediaSelectionSettingRow
import com.jalvirix.rumian.core.ui.components.PlayingBarsIndicator
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.feature.player.MeditationBackgroundSoundUi

/**
 * The selected card and the minutes label come only from the parameters, so a tap changes nothing
 * on screen until the caller updates selectedSoundId or backgroundContinueMinutes.
 */
@Composable
fun MeditationBackgroundBottomSheet(
    visible: Boolean,
    loading: Boolean,
    sounds: List<MeditationBackgroundSoundUi>,
    selectedSoundId: Long?,
    backgroundContinueMinutes: Int,
    onDismiss: () -> Unit,
    onSelect: (Long) -> Unit,
    onBackgroundContinueMinutesChange: (Int) -> Unit
) {
    // Returning before any remember call drops showBackgroundTimerSheet while the picker is
    // hidden, so reopening the picker always starts with the timer sheet closed.
    if (!visible) return
    val tokens = LocalSleepTokens.current
    var showBackgroundTimerSheet by remember { mutableStateOf(false) }
    // Recomputed only when the id or the list changes. It is null when nothing is selected, when
    // the id is not in the list (for example while the list is still empty), or when that sound
    // has no image; the backdrop then gets no image lambda.
    val selectedBackgroundImageRef = remember(selectedSoundId, sounds) {
        selectedSoundId?.let { id -> sounds.firstOrNull { it.id == id }?.imageRef }
    }

    // Disabled while the timer sheet is open, so this handler does not take that back press and
    // close the whole picker.
    BackHandler(enabled = !showBackgroundTimerSheet) {
        onDismiss()
    }

    // The image slot gets a lambda only when there is a ref to show. Otherwise it gets null, and
    // tokens.bg0 serves as the fallback background.
    ImmersiveMediaSelectionBackdrop(
        fallbackBackground = tokens.bg0,
        scrim = tokens.scrim,
        backgroundImage = if (selectedBackgroundImageRef != null) {
            { imageModifier ->
                SecureAsyncImage(
                    imageRef = selectedBackgroundImageRef,
                    contentDescription = null,
                    modifier = imageModifier,
                    contentScale = ContentScale.Crop
                )
            }
        } else {
            null
        }
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 22.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.End
            ) {
                ImmersiveMediaSelectionCloseButton(
                    tint = tokens.contentOnMedia.copy(alpha = 0.92f),
                    onClick = onDismiss
                )
            }
            Text(
                text = "助眠底音",
                color = tokens.contentOnMedia,
                style = MaterialTheme.typography.displaySmall,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.height(24.dp))
            // Tapping the row only flips local state. The timer sheet below reads that state and
            // renders on top of this content.
            BackgroundContinueSetting(
                minutes = backgroundContinueMinutes,
                onClick = { showBackgroundTimerSheet = true }
            )
            Spacer(modifier = Modifier.height(34.dp))
            // The spinner replaces the grid only when there is nothing to show yet. If loading
            // with an existing list, the grid stays and its cards are disabled through enabled =
            // !loading.
            if (loading && sounds.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp),
                        strokeWidth = 2.dp,
                        color = tokens.contentOnMedia
                    )
                }
            } else {
                // Three fixed columns, so card width depends on screen width and each card's
                // height follows from its aspect ratio.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(18.dp),
                    verticalArrangement = Arrangement.spacedBy(30.dp)
                ) {
                    // Keying items by id keeps card identity stable if the list is reordered.
                    // Compose lazy layouts require unique keys, so two sounds sharing an id would
                    // fail here.
                    items(sounds, key = { it.id }) { sound ->
                        BackgroundSoundCard(
                            title = sound.name,
                            imageRef = sound.imageRef,
                            selected = sound.id == selectedSoundId,
                            enabled = !loading,
                            onClick = { onSelect(sound.id) }
                        )
                    }
                }
            }
        }
    }

    // Gets the same caller-owned minutes as the settings row, so both show one value. Closing it
    // only resets the local flag and leaves the picker open.
    MeditationBackgroundTimerBottomSheet(
        visible = showBackgroundTimerSheet,
        minutes = backgroundContinueMinutes,
        onDismiss = { showBackgroundTimerSheet = false },
        onTimerSet = onBackgroundContinueMinutesChange
    )
}

/**
 * Summary row for the continue-playing setting. It only displays minutes and reports taps; it
 * never changes the value itself.
 */
@Composable
private fun BackgroundContinueSetting(
    minutes: Int,
    onClick: () -> Unit
) {
    val tokens = LocalSleepTokens.current
    ImmersiveMediaSelectionSettingRow(
        background = tokens.contentOnMedia.copy(alpha = 0.085f),
        onClick = onClick
    ) {
        AppIcon(
            resId = AppIcons.clockLine,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = tokens.contentOnMedia.copy(alpha = 0.92f)
        )
        Text(
            text = "人声结束后继续播放",
            color = tokens.contentOnMedia,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(start = 11.dp)
        )
        Spacer(modifier = Modifier.weight(1f))
        // Any value of zero or below shows the no-continue label; for example, 30 shows as "30
        // 分钟".
        Text(
            text = if (minutes <= 0) "不继续" else "$minutes 分钟",
            color = tokens.contentOnMedia.copy(alpha = 0.58f),
            style = MaterialTheme.typography.bodyMedium
        )
        AppIcon(
            resId = AppIcons.right,
            contentDescription = null,
            modifier = Modifier
                .padding(start = 8.dp)
                .size(16.dp),
            tint = tokens.contentOnMedia.copy(alpha = 0.46f)
        )
    }
}

/**
 * Sheet of fixed minute choices. Each tap reports the value straight away through onTimerSet;
 * there is no confirm step, and the sheet closes only through onDismiss.
 */
@Composable
private fun MeditationBackgroundTimerBottomSheet(
    visible: Boolean,
    minutes: Int,
    onDismiss: () -> Unit,
    onTimerSet: (Int) -> Unit
) {
    if (!visible) return
    val tokens = LocalSleepTokens.current
    // Keyed on minutes, so when the caller passes a new value the local choice resets to it. The
    // local copy lets a tapped chip highlight at once, before the caller's update arrives. A value
    // not among the options, such as 45, leaves every chip unhighlighted.
    var localSelectedItem by remember(minutes) { mutableStateOf(minutes) }
    // Zero stands for not continuing. The other entries are minute counts shown as bare numbers.
    val options = listOf(0, 15, 30, 60, 90)

    PlayerSheetScaffold(
        visible = visible,
        onDismiss = onDismiss,
        containerColor = tokens.surface0,
        trackColor = tokens.surface0,
        headerColor = tokens.surface0,
        contentColor = tokens.surface0,
        scrimColor = tokens.scrim
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = "人声结束后继续播放",
                color = tokens.textStrong,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(bottom = 20.dp)
            )

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = tokens.surface2,
                        shape = RoundedCornerShape(8.dp)
                    )
                    .padding(6.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Each chip takes weight 1f, so the five options split the row width equally.
                    for (i in options) {
                        val selected = localSelectedItem == i
                        // Remembered by position inside the loop. This stays stable because the
                        // options list has a fixed length and order. indication = null turns off
                        // the ripple, so the primary-coloured fill is the only tap feedback.
                        val source = remember { MutableInteractionSource() }
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .padding(horizontal = 1.dp)
                                .background(
                                    color = if (selected) tokens.primary else Color.Transparent,
                                    shape = RoundedCornerShape(8.dp)
                                )
                                .clickable(interactionSource = source, indication = null) {
                                    // The local highlight is updated before the caller is told,
                                    // and the sheet stays open so the user can change the choice
                                    // again.
                                    localSelectedItem = i
                                    onTimerSet(i)
                                }
                                .padding(vertical = 12.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = if (i == 0) "不继续" else i.toString(),
                                color = if (selected) tokens.onPrimary else tokens.textWeak,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * One tile in the sound grid: an image frame, a playing-bars marker when selected, and a one-line
 * title below.
 */
@Composable
internal fun BackgroundSoundCard(
    title: String,
    imageRef: ImageResourceRef?,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit
) {
    val tokens = LocalSleepTokens.current
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        ImmersiveMediaSelectionCardFrame(
            selected = selected,
            enabled = enabled,
            aspectRatio = 0.68f,
            selectionColor = tokens.contentOnMedia,
            borderColor = tokens.contentOnMedia.copy(alpha = 0.08f),
            onClick = onClick,
            selectedIndicator = {
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    PlayingBarsIndicator(
                        color = tokens.contentOnMedia,
                        modifier = Modifier
                            .width(18.dp)
                            .height(18.dp)
                    )
                }
            },
            content = {
                imageRef?.let { ref ->
                    SecureAsyncImage(
                        imageRef = ref,
                        contentDescription = title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = title,
            color = tokens.contentOnMedia.copy(alpha = if (enabled) 0.88f else 0.38f),
            style = MaterialTheme.typography.labelLarge,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1,
            textAlign = TextAlign.Center
        )
    }
}
