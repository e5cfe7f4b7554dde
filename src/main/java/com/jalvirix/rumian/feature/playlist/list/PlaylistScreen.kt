/*
 * Renders the playlist list page from a PlaylistUiState and reports every user action upward as a
 * PlaylistUiEvent through onEvent; the only local state is the playlist awaiting delete
 * confirmation. The body shows one of three views: a skeleton while the first load runs with no
 * items, a lazy list once items exist, or a full-page overlay (error or empty) when there are no
 * items and the first load has finished. PlaylistRow draws each entry, and its cover comes from
 * PlaylistCover. PlaylistCover asks buildPlaylistImageRef for a resource reference and can fall
 * back to a legacy http(s) URL.
 */
package com.jalvirix.rumian.feature.playlist.list

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.components.EmptyStateUi
import com.jalvirix.rumian.core.ui.components.PageStateOverlay
import com.jalvirix.rumian.core.ui.components.PlaylistListSkeleton
import com.jalvirix.rumian.core.ui.components.SleepConfirmDialog
import com.jalvirix.rumian.core.ui.components.SleepPageTopBar
import com.jalvirix.rumian.core.ui.components.SleepTopBarTextAction
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.feature.player.dialog.CreatePlaylistDialog

@Composable
fun PlaylistScreen(
    state: PlaylistUiState,
    onBack: () -> Unit,
    onEvent: (PlaylistUiEvent) -> Unit
) {
    val tokens = LocalSleepTokens.current
    // Keyed on tokens.bg1 so the same SystemBarState instance is passed to RememberSystemBarStyle
    // on each recomposition until the background colour changes.
    val systemBarState = remember(tokens.bg1) {
        SystemBarState.default(background = tokens.bg1)
    }
    RememberSystemBarStyle(state = systemBarState)
    // This is the counterpart of the skeleton branch below. With no items, isFirstLoading selects
    // the skeleton and otherwise the overlay. Once items exist, no overlay shows even if
    // errorMessage is set. For example, empty items, isFirstLoading false and errorMessage
    // "timeout" give the error overlay.
    val shouldShowPageOverlay = state.items.isEmpty() && !state.isFirstLoading
    // A long press on a row asks before the playlist is deleted.
    var pendingDelete by remember { mutableStateOf<PlaylistItemUi?>(null) }

    // The outer Box stacks the overlay on top of the column, so the top bar stays beneath it.
    Box(modifier = Modifier.fillMaxSize().background(tokens.bg1)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(
                    WindowInsets.safeDrawing.only(
                        WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal
                    )
                )
        ) {
            SleepPageTopBar(
                title = "我的播单",
                onBack = onBack,
                actions = {
                    SleepTopBarTextAction(
                        text = "添加",
                        onClick = { onEvent(PlaylistUiEvent.OnClickCreate) }
                    )
                }
            )

            // The refresh bar appears only when items are already shown. A refresh on an empty
            // list is covered by the skeleton or the overlay instead.
            AnimatedVisibility(visible = state.isRefreshing && state.items.isNotEmpty()) {
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    color = tokens.primary,
                    trackColor = tokens.primary.copy(alpha = 0.12f)
                )
            }

            // weight(1f) gives this box all height left under the top bar and progress bar. When
            // items are empty and the first load is done, no when branch matches, so the box stays
            // blank under the overlay.
            Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                when {
                    state.items.isEmpty() && state.isFirstLoading -> {
                        // The padding, 70dp cover size and 34dp spacing match the LazyColumn and
                        // PlaylistRow values, so placeholders line up with the real rows that
                        // replace them.
                        PlaylistListSkeleton(
                            modifier = Modifier.fillMaxSize(),
                            values = PaddingValues(start = 24.dp, top = 8.dp, end = 20.dp, bottom = 32.dp),
                            count = 5,
                            coverSize = 70.dp,
                            itemSpacing = 34.dp
                        )
                    }

                    state.items.isNotEmpty() -> {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(start = 24.dp, top = 8.dp, end = 20.dp, bottom = 32.dp),
                            verticalArrangement = Arrangement.spacedBy(34.dp)
                        ) {
                            // Rows are keyed by id, so ids must be unique within state.items;
                            // LazyColumn rejects duplicate keys. A long press stores the row's
                            // item in pendingDelete rather than sending an event.
                            items(
                                items = state.items,
                                key = { item -> item.id }
                            ) { ui ->
                                PlaylistRow(
                                    ui = ui,
                                    onClick = { onEvent(PlaylistUiEvent.OnClickPlaylist(ui)) },
                                    onLongClick = { pendingDelete = ui }
                                )
                            }
                        }
                    }
                }
            }
        }

        if (shouldShowPageOverlay) {
            PageStateOverlay(
                state = if (state.errorMessage != null) {
                    playlistListErrorState(message = state.errorMessage)
                } else {
                    playlistListEmptyState()
                }
            )
        }
    }

    // The dialog is fully controlled by state: typed text goes out as OnCreateNameChange and comes
    // back through createNameInput, and visibility follows showCreateDialog.
    CreatePlaylistDialog(
        visible = state.showCreateDialog,
        name = state.createNameInput,
        onNameChange = { onEvent(PlaylistUiEvent.OnCreateNameChange(it)) },
        onConfirm = { onEvent(PlaylistUiEvent.OnConfirmCreate) },
        onDismiss = { onEvent(PlaylistUiEvent.OnDismissCreateDialog) }
    )

    // Visibility follows pendingDelete. Confirm sends the captured id and then clears the
    // selection; dismiss only clears it.
    SleepConfirmDialog(
        visible = pendingDelete != null,
        title = "删除播单？",
        onDismiss = { pendingDelete = null },
        onConfirm = {
            pendingDelete?.let { onEvent(PlaylistUiEvent.OnDeletePlaylist(it.id)) }
            pendingDelete = null
        },
        confirmText = "删除",
    ) {
        // pendingDelete is read on each recomposition; if it is already null while the dialog
        // hides, the quotes simply enclose an empty name.
        Text(
            text = "「${pendingDelete?.name.orEmpty()}」中的内容会一并移除。",
            color = LocalSleepTokens.current.textWeak,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * The message is trimmed, and null, empty or whitespace-only text falls back to the default
 * description. For example, "  " gives the default, and " Timeout " gives "Timeout".
 */
private fun playlistListErrorState(message: String?): EmptyStateUi {
    return EmptyStateUi(
        iconRes = AppIcons.networkError,
        title = "网络异常",
        desc = message?.trim()?.takeIf { it.isNotBlank() } ?: "当前网络不可用，请检查网络后重试"
    )
}

private fun playlistListEmptyState(): EmptyStateUi {
    return EmptyStateUi(
        iconRes = AppIcons.noData,
        title = "暂无播单",
        desc = "你还没有创建播单"
    )
}

/**
 * combinedClickable needs the experimental foundation opt-in to get separate tap and long-press
 * callbacks.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun PlaylistRow(
    ui: PlaylistItemUi,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    val tokens = LocalSleepTokens.current

    // indication = null removes the press ripple. Each row remembers its own interaction source.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onLongClick = onLongClick,
                onClick = onClick
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        PlaylistCover(ui = ui)
        Spacer(modifier = Modifier.width(20.dp))

        // The fixed 70dp height equals the cover size, so the two text lines are centred
        // vertically against the cover.
        Column(
            modifier = Modifier
                .weight(1f)
                .height(70.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = ui.name.ifBlank { "未命名播单" },
                color = tokens.textStrong,
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Medium),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            Spacer(modifier = Modifier.height(7.dp))

            // A blank subtitle falls back to the item count, with negatives clamped to zero. For
            // example, itemCount -3 shows "0 首".
            Text(
                text = ui.subtitle.ifBlank { "${ui.itemCount.coerceAtLeast(0)} 首" },
                color = tokens.textWeak,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Composable
private fun PlaylistCover(ui: PlaylistItemUi) {
    val tokens = LocalSleepTokens.current
    // The URL is trimmed once and reused as a remember key, as the builder's input and for the
    // http(s) check below.
    val legacyUrl = ui.coverUrl.trim()
    // The reference is rebuilt only when one of these four keys changes, so a new coverVersion
    // yields a new reference.
    val imageRef = remember(
        ui.coverResourceType,
        ui.coverResourceId,
        ui.coverVersion,
        legacyUrl
    ) {
        buildPlaylistImageRef(
            resourceType = ui.coverResourceType,
            resourceId = ui.coverResourceId,
            version = ui.coverVersion,
            legacyUrl = legacyUrl
        )
    }

    // Clipping comes before background so the fill is rounded. The border is drawn with the same
    // 12dp shape so its outline matches the clip.
    Box(
        modifier = Modifier
            .size(70.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(tokens.surface2)
            .border(
                width = 0.5.dp,
                color = tokens.strokeSubtle,
                shape = RoundedCornerShape(12.dp)
            ),
        contentAlignment = Alignment.Center
    ) {
        // Placeholder icon stays underneath the image while it loads or if it fails.
        Icon(
            painter = painterResource(AppIcons.playlistCover),
            contentDescription = ui.name.ifBlank { "播单封面" },
            modifier = Modifier.size(28.dp),
            tint = tokens.textHint.copy(alpha = 0.72f)
        )

        if (imageRef != null || legacyUrl.startsWith("http://") || legacyUrl.startsWith("https://")) {
            // The trimmed legacy URL is passed as fallbackUrl even when imageRef is present, so
            // SecureAsyncImage receives both sources.
            SecureAsyncImage(
                imageRef = imageRef,
                contentDescription = ui.name,
                fallbackUrl = legacyUrl,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
}

// Only cover resource types with a positive id produce a reference; otherwise the legacy URL is used.
private fun buildPlaylistImageRef(
    resourceType: String?,
    resourceId: Long?,
    version: Int?,
    legacyUrl: String?
): ImageResourceRef? {
    // The type is trimmed and must be exactly one of the two cover types. Null or any other value
    // returns null before the id is checked.
    val normalizedType = resourceType
        ?.trim()
        ?.takeIf { it == "content_cover" || it == "combination_cover" }
        ?: return null
    // A null, zero or negative id also returns null. For example, id 0 with type
    // "combination_cover" yields no reference.
    val normalizedId = resourceId?.takeIf { it > 0L } ?: return null
    return ImageResourceRef(
        resourceType = normalizedType,
        resourceId = normalizedId,
        version = version?.takeIf { it > 0 },
        rawForLegacy = legacyUrl?.trim()?.takeIf { url ->
            url.startsWith("http://") || url.startsWith("https://")
        }
    )
}
