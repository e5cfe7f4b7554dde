/*
 * Shows the playback queue as a bottom sheet, with a header holding the playlist name and a
 * play-mode capsule above a scrollable list of queue entries. PlaylistQueueBottomSheet reads the
 * theme tokens, lays everything out inside PlayerSheetScaffold, and hands each row to QueueItemRow
 * and the mode button to PlayModeCapsuleButton. Nothing here changes the queue or the mode. Taps
 * are passed up as a row index to onItemClick, or to onPlayModeClick, so the caller owns that
 * state and must feed new values back in. A LaunchedEffect scrolls the list to the current entry
 * whenever the sheet opens or the items or the index change.
 */
package com.jalvirix.rumian.feature.player.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.capability.playback.model.PlayMode
import com.jalvirix.rumian.capability.playback.model.PlaybackQueueItem
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.PlayingBarsIndicator
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.feature.player.sheet.PlayerSheetScaffold

/**
 * currentIndex is matched against list positions. An index outside items.indices, such as -1,
 * leaves no row highlighted and skips the auto-scroll.
 */
@Composable
fun PlaylistQueueBottomSheet(
    visible: Boolean,
    playlistName: String,
    items: List<PlaybackQueueItem>,
    currentIndex: Int,
    playMode: PlayMode,
    onDismiss: () -> Unit,
    onItemClick: (Int) -> Unit,
    onPlayModeClick: () -> Unit
) {
    // Returning early drops this whole subtree from composition, including the remembered list
    // state. Each reopen therefore starts from a fresh scroll position, and the scaffold below can
    // always be given visible = true.
    if (!visible) return

    val tokens = LocalSleepTokens.current
    val radii = LocalSleepRadii.current
    val textStrong = tokens.textStrong
    val textWeak = tokens.textWeak
    val surfaceElevated = tokens.surfaceElevated
    val surface2 = tokens.surface2
    val primary = tokens.primary
    val bg1 = tokens.bg1

    // Passed as sheetMinHeight, so this is a floor for the sheet rather than a fixed height.
    val sheetHeight = 260.dp
    val configuration = LocalConfiguration.current
    // Caps the list at 61% of the screen height. On an 800dp screen that is 488dp, and a shorter
    // list simply wraps its content.
    val maxListHeight = (configuration.screenHeightDp * 0.61f).dp
    val listState = rememberLazyListState()
    val density = LocalDensity.current

    // Changing any key cancels a running scroll animation and starts a new one, so the list
    // follows the index as playback advances.
    LaunchedEffect(visible, items, currentIndex) {
        // Guards the scroll call against an empty queue or a stale index after the list shrinks.
        if (!visible || items.isEmpty() || currentIndex !in items.indices) return@LaunchedEffect
        // Negative offset of half the list height keeps the current item near the middle.
        val listHeightPx = with(density) { (maxListHeight / 2).roundToPx() }
        listState.animateScrollToItem(
            index = currentIndex,
            scrollOffset = -listHeightPx
        )
    }

    PlayerSheetScaffold(
        visible = true,
        onDismiss = onDismiss,
        containerColor = bg1,
        headerColor = bg1,
        contentColor = bg1,
        sheetMinHeight = sheetHeight,
        topPadding = 18.dp,
        bottomPadding = 24.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 2.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A blank or whitespace-only name falls back to a fixed label, so the header row is
            // never empty.
            Text(
                text = playlistName.ifBlank { "相关推荐" },
                color = textStrong,
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
            )

            PlayModeCapsuleButton(
                playMode = playMode,
                contentColor = textStrong,
                backgroundColor = surface2,
                onClick = onPlayModeClick
            )
        }

        Spacer(Modifier.height(16.dp))

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(surfaceElevated, RoundedCornerShape(radii.md))
                .padding(horizontal = 12.dp)
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = maxListHeight),
                state = listState,
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // Keys are prefixed by variant so ids from different item kinds cannot collide.
                // Rows keep their identity when the queue is reordered. Two Content items with the
                // same contentType and audioId would give equal keys, and LazyColumn does not
                // accept duplicate keys.
                itemsIndexed(
                    items = items,
                    key = { _, item ->
                        when (item) {
                            is PlaybackQueueItem.PresetMix -> "preset_${item.mixId}"
                            is PlaybackQueueItem.UserMix -> "user_${item.mixId}"
                            is PlaybackQueueItem.Content -> "content_${item.contentType}_${item.audioId}"
                        }
                    }
                ) { index, item ->
                    QueueItemRow(
                        item = item,
                        isCurrent = index == currentIndex,
                        primaryColor = primary,
                        textStrong = textStrong,
                        textWeak = textWeak,
                        onClick = { onItemClick(index) }
                    )
                }
            }
        }
    }
}

/**
 * Shows the icon and label for the mode being passed in. Cycling to the next mode is left to
 * onPlayModeClick and the caller.
 */
@Composable
private fun PlayModeCapsuleButton(
    playMode: PlayMode,
    contentColor: androidx.compose.ui.graphics.Color,
    backgroundColor: androidx.compose.ui.graphics.Color,
    onClick: () -> Unit
) {
    val radii = LocalSleepRadii.current

    Row(
        modifier = Modifier
            .background(backgroundColor, RoundedCornerShape(radii.md))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onClick() }
            )
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppIcon(
            resId = playMode.iconRes(),
            contentDescription = playMode.label(),
            modifier = Modifier.size(16.dp),
            tint = contentColor
        )

        Spacer(Modifier.width(4.dp))

        Text(
            text = playMode.label(),
            color = contentColor,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * The current row is drawn in the primary color with a bars indicator. Every other row uses the
 * strong and weak text colors with a dimmed list icon.
 */
@Composable
private fun QueueItemRow(
    item: PlaybackQueueItem,
    isCurrent: Boolean,
    primaryColor: androidx.compose.ui.graphics.Color,
    textStrong: androidx.compose.ui.graphics.Color,
    textWeak: androidx.compose.ui.graphics.Color,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onClick() }
            )
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // A null title renders as empty text, so the row still keeps its first line of height.
            Text(
                text = item.title ?: "",
                color = if (isCurrent) primaryColor else textStrong,
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Medium),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            // The subtitle line is left out completely when it is null or blank, which makes rows
            // without one shorter.
            if (!item.subtitle.isNullOrBlank()) {
                Text(
                    text = item.subtitle ?: "",
                    color = if (isCurrent) primaryColor else textWeak,
                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        Spacer(Modifier.width(12.dp))

        if (isCurrent) {
            // The indicator replaces the list icon only on the current row. Its slightly smaller
            // 18dp box keeps the trailing column about the same width.
            PlayingBarsIndicator(
                color = primaryColor,
                modifier = Modifier
                    .width(18.dp)
                    .height(18.dp)
            )
        } else {
            AppIcon(
                resId = AppIcons.listItem,
                contentDescription = "列表项",
                modifier = Modifier.size(20.dp),
                tint = textWeak.copy(alpha = 0.55f)
            )
        }
    }
}

/**
 * The same string serves as the visible label and as the icon's content description. Because this
 * is an exhaustive when expression, a new PlayMode value will not compile until it is mapped here.
 */
private fun PlayMode.label(): String = when (this) {
    PlayMode.SEQUENTIAL -> "顺序播放"
    PlayMode.SINGLE_REPEAT -> "单曲循环"
    PlayMode.SHUFFLE -> "随机播放"
    PlayMode.LIST_REPEAT -> "列表循环"
}

/**
 * Must stay in step with label() so that each mode's icon and text agree. It is also exhaustive,
 * so a new mode needs an icon here too.
 */
private fun PlayMode.iconRes(): Int = when (this) {
    PlayMode.SEQUENTIAL -> AppIcons.sequence
    PlayMode.SINGLE_REPEAT -> AppIcons.repeatOne
    PlayMode.SHUFFLE -> AppIcons.shuffle
    PlayMode.LIST_REPEAT -> AppIcons.listLoop
}
