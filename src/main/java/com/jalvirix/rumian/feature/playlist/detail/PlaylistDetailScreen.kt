/*
 * Renders a playlist detail page in Jetpack Compose: a top bar, then a loading skeleton, the item
 * list or an empty or error overlay, plus two bottom sheets, one for per-item actions and one for
 * adding the item to another playlist. Every displayed value is read from one
 * PlaylistDetailUiState, and every user action goes back out as a PlaylistDetailUiEvent through
 * onEvent, so the screen keeps no page state of its own. Small extension functions at the end
 * match rows against the playing or busy item by type, id and, for item type 3, content type.
 * Covers come from a typed resource reference when one can be built, otherwise from a plain
 * http(s) URL.
 */
package com.jalvirix.rumian.feature.playlist.detail

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.EmptyStateUi
import com.jalvirix.rumian.core.ui.components.LoadingIndicator
import com.jalvirix.rumian.core.ui.components.PageStateOverlay
import com.jalvirix.rumian.core.ui.components.PlayableListItem
import com.jalvirix.rumian.core.ui.components.PlayableListSkeleton
import com.jalvirix.rumian.core.ui.components.PlayableListSoundTags
import com.jalvirix.rumian.core.ui.components.PlaylistListSkeleton
import com.jalvirix.rumian.core.ui.components.RuntimeProgressBadge
import com.jalvirix.rumian.core.ui.components.SleepPageTopBar
import com.jalvirix.rumian.core.ui.components.SleepSoundChipData
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepComponentSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepIconSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.feature.player.sheet.PlayerSheetScaffold

/**
 * Stateless entry point: the caller owns the state and reacts to events. The two sheets are
 * composed after the Box as siblings, so each one decides for itself whether to show from its own
 * visible flag.
 */
@Composable
fun PlaylistDetailScreen(
    state: PlaylistDetailUiState,
    onBack: () -> Unit,
    onEvent: (PlaylistDetailUiEvent) -> Unit,
) {
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    val icons = LocalSleepIconSizes.current
    // showLoading and showEmptyState both require an empty list and differ only in isFirstLoading,
    // so at most one is true. Once items exist, neither is true and the list shows even if a load
    // is still running.
    val showLoading = state.items.isEmpty() && state.isFirstLoading
    val showEmptyState = state.items.isEmpty() && !state.isFirstLoading

    RememberSystemBarStyle(SystemBarState.default(tokens.bg1))

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(tokens.bg1),
    ) {
        // Only bottom and horizontal safe-drawing insets are applied here, leaving the top inset
        // to the top bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(
                    WindowInsets.safeDrawing.only(
                        WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal,
                    ),
                ),
        ) {
            // A blank playlist name, not only an empty one, falls back to the fixed title.
            SleepPageTopBar(
                title = state.playlistName.ifBlank { "播单详情" },
                onBack = onBack,
            )
            // The thin progress bar is for a refresh over existing content. On a first load the
            // list is empty, so the skeleton shows instead and this bar stays hidden.
            AnimatedVisibility(visible = state.isRefreshing && state.items.isNotEmpty()) {
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    color = tokens.primary,
                    trackColor = tokens.primary.copy(alpha = 0.12f),
                )
            }
            when {
                // The skeleton's content padding matches the real list's padding, so rows do not
                // jump when the data arrives.
                showLoading -> PlayableListSkeleton(
                    modifier = Modifier.fillMaxSize(),
                    values = PaddingValues(
                        start = spacing.pageHorizontal,
                        top = spacing.sm,
                        end = spacing.pageHorizontal,
                        bottom = PlaylistDetailSpecs.ListBottomPadding,
                    ),
                    8,
                    spacing.md,
                    icons.prominent,
                    spacing.md,
                    spacing.xxs,
                    true,
                    false,
                )
                // There is no branch for the empty-and-loaded case, so the Column shows only the
                // top bar and the overlay below fills the page.
                state.items.isNotEmpty() -> PlaylistDetailListContent(
                    list = state.items,
                    state = state,
                    onClickItem = { onEvent(PlaylistDetailUiEvent.OnClickItem(it)) },
                    onClickMore = { onEvent(PlaylistDetailUiEvent.OnClickMore(it)) },
                )
            }
        }

        // The overlay is drawn after the Column in the same Box, so it sits above the list area.
        if (showEmptyState) {
            // A non-null errorMessage picks the network-error look even when it is empty. For
            // example, an errorMessage of "" gives the error icon with the default hint, while
            // null gives the no-content look.
            val emptyUi = if (state.errorMessage != null) {
                EmptyStateUi(
                    iconRes = AppIcons.networkError,
                    title = "网络异常",
                    desc = state.errorMessage.orEmpty()
                        .ifBlank { "当前网络不可用，请检查网络后重试" },
                )
            } else {
                EmptyStateUi(
                    iconRes = AppIcons.noData,
                    title = "暂无内容",
                    desc = "这个播单还没有内容",
                )
            }
            // PageStateOverlay receives a ready EmptyStateUi, so the choice of icon and text is
            // made entirely here.
            PageStateOverlay(state = emptyUi)
        }
    }

    // Each sheet callback only forwards a fixed event. Which item is affected comes from
    // state.selectedSheetItem on the receiving side, not from these lambdas.
    PlaylistItemMoreBottomSheet(
        visible = state.moreSheetVisible,
        item = state.selectedSheetItem,
        isFavorited = state.selectedItemFavorited,
        favoriteSubmitting = state.favoriteSubmitting,
        onDismiss = { onEvent(PlaylistDetailUiEvent.OnDismissMoreSheet) },
        onFavoriteClick = { onEvent(PlaylistDetailUiEvent.OnToggleFavoriteFromSheet) },
        onAddToPlaylistClick = { onEvent(PlaylistDetailUiEvent.OnShowAddToPlaylistSheet) },
        onRemoveFromPlaylistClick = { onEvent(PlaylistDetailUiEvent.OnRemoveSelectedFromPlaylist) },
        onViewContentCollectionClick = { onEvent(PlaylistDetailUiEvent.OnViewContentCollection) },
    )

    PlaylistDetailAddToPlaylistBottomSheet(
        visible = state.addToPlaylistSheetVisible,
        isLoading = state.playlistSheetLoading,
        isRefreshing = state.playlistSheetRefreshing,
        addingPlaylistId = state.addingPlaylistId,
        playlists = state.playlistChoices,
        onDismiss = { onEvent(PlaylistDetailUiEvent.OnDismissAddToPlaylistSheet) },
        onAddToPlaylist = { onEvent(PlaylistDetailUiEvent.OnAddToPlaylist(it)) },
    )
}

/**
 * Draws the loaded rows and works out, for each row, whether it is the playing item and whether an
 * action is pending on it. Both are computed from fields of the whole state, so the state object
 * is passed in next to the list.
 */
@Composable
private fun PlaylistDetailListContent(
    list: List<PlaylistDetailItemUi>,
    state: PlaylistDetailUiState,
    onClickItem: (PlaylistDetailItemUi) -> Unit,
    onClickMore: (PlaylistDetailItemUi) -> Unit,
) {
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    val icons = LocalSleepIconSizes.current
    val components = LocalSleepComponentSizes.current

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = spacing.pageHorizontal,
            top = spacing.sm,
            end = spacing.pageHorizontal,
            bottom = PlaylistDetailSpecs.ListBottomPadding,
        ),
    ) {
        // The key joins itemType and itemId, so that pair must be unique in the list. LazyColumn
        // rejects duplicate keys, and two rows that differ only in contentType would collide.
        itemsIndexed(
            items = list,
            key = { _, item -> "${item.itemType}_${item.itemId}" },
        ) { _, item ->
            val isCurrent = item.isCurrentPlaying(
                currentItemType = state.currentPlayingItemType,
                currentItemId = state.currentPlayingItemId,
                currentContentType = state.currentPlayingContentType,
            )
            // Busy is computed per row, so only the one row that matches the loading triple shows
            // the spinner while the others stay normal.
            val actionBusy = item.isActionLoading(
                actionLoading = state.isActionLoading,
                actionItemType = state.actionLoadingItemType,
                actionItemId = state.actionLoadingItemId,
                actionContentType = state.actionLoadingContentType,
            )
            val sleepChips = item.toSleepSoundChips()
            // The progress badge is attached only when showRuntimeProgress is set and
            // progressPercent is above zero. With 0 percent, titleSuffix is null and no spacer is
            // added either.
            PlayableListItem(
                title = item.title,
                titleSuffix = if (item.showRuntimeProgress && item.progressPercent > 0) {
                    {
                        Spacer(Modifier.width(spacing.sm))
                        RuntimeProgressBadge(
                            percent = item.progressPercent,
                            color = tokens.primary.copy(alpha = 0.82f),
                        )
                    }
                } else {
                    null
                },
                subtitle = item.subtitle,
                isPlaying = isCurrent,
                isActionLoading = actionBusy,
                modifier = Modifier.clickable { onClickItem(item) },
                leadingCover = {
                    PlaylistSheetCover(
                        coverUrl = item.coverUrl,
                        resourceType = item.coverResourceType,
                        resourceId = item.coverResourceId,
                        version = item.coverVersion,
                        title = item.title,
                        size = components.listRowHeight,
                        iconSize = icons.prominent,
                    )
                },
                metaContent = {
                    PlayableListSoundTags(
                        tags = sleepChips,
                    )
                },
                actionIcon = AppIcons.more,
                actionContentDescription = "更多",
                onActionClick = { onClickMore(item) },
            )
        }
    }
}

/**
 * Bottom sheet of actions for the selected row. It shows four rows in a fixed order: favorite, add
 * to playlist, remove, and view collection.
 */
@Composable
private fun PlaylistItemMoreBottomSheet(
    visible: Boolean,
    item: PlaylistDetailItemUi?,
    isFavorited: Boolean,
    favoriteSubmitting: Boolean,
    onDismiss: () -> Unit,
    onFavoriteClick: () -> Unit,
    onAddToPlaylistClick: () -> Unit,
    onRemoveFromPlaylistClick: () -> Unit,
    onViewContentCollectionClick: () -> Unit,
) {
    // Returning before any composition when hidden or itemless removes the whole sheet from the
    // tree. That is why the scaffold below is always given visible = true.
    if (!visible || item == null) return
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    val components = LocalSleepComponentSizes.current
    val canViewCollection = item.canViewContentCollection()
    // Both containerColor and trackColor use surface0, so the sheet surface and its track share
    // one color.
    PlayerSheetScaffold(
        visible = true,
        onDismiss = onDismiss,
        containerColor = tokens.surface0,
        trackColor = tokens.surface0,
        horizontalPadding = spacing.xxl,
        topPadding = spacing.xs,
        bottomPadding = spacing.xxxl,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            PlaylistSheetCover(
                coverUrl = item.coverUrl,
                resourceType = item.coverResourceType,
                resourceId = item.coverResourceId,
                version = item.coverVersion,
                title = item.title,
                size = components.listRowHeight,
                iconSize = spacing.xxxl,
            )
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = spacing.lg),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = item.title,
                    style = MaterialTheme.typography.titleMedium,
                    color = tokens.textStrong,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = item.subtitle,
                    style = MaterialTheme.typography.bodyMedium,
                    color = tokens.textWeak,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = spacing.sm),
                )
            }
        }
        Spacer(Modifier.height(spacing.xxl))
        // The favorite row is disabled while a favorite request is in flight, which stops repeated
        // taps from sending overlapping toggles. The icon and label switch together on
        // isFavorited.
        PlaylistMoreActionRow(
            icon = if (isFavorited) AppIcons.favorited else AppIcons.favorite,
            label = if (isFavorited) "已喜欢" else "喜欢",
            labelColor = tokens.textStrong,
            iconColor = if (isFavorited) tokens.danger else tokens.textWeak,
            enabled = !favoriteSubmitting,
            onClick = onFavoriteClick,
        )
        PlaylistMoreActionRow(
            icon = AppIcons.add,
            label = "添加到播单",
            labelColor = tokens.textStrong,
            iconColor = tokens.textWeak,
            onClick = onAddToPlaylistClick,
        )
        PlaylistMoreActionRow(
            icon = AppIcons.close,
            label = "从播单中移除",
            labelColor = tokens.danger,
            iconColor = tokens.danger,
            onClick = onRemoveFromPlaylistClick,
        )
        // Only this row and the favorite row can be disabled. Add and remove are always enabled
        // here, and when canViewCollection is false the colors passed in are dimmed as well.
        PlaylistMoreActionRow(
            icon = AppIcons.right,
            label = "查看内容合集",
            labelColor = if (canViewCollection) tokens.textStrong else tokens.textWeak.copy(alpha = 0.45f),
            iconColor = if (canViewCollection) tokens.textWeak else tokens.textWeak.copy(alpha = 0.35f),
            enabled = canViewCollection,
            onClick = onViewContentCollectionClick,
        )
    }
}

/**
 * Sheet listing the playlists this item can be added to. It allows one add at a time, tracked
 * through addingPlaylistId.
 */
@Composable
private fun PlaylistDetailAddToPlaylistBottomSheet(
    visible: Boolean,
    isLoading: Boolean,
    isRefreshing: Boolean,
    addingPlaylistId: Long?,
    playlists: List<PlaylistDetailPlaylistChoiceUi>,
    onDismiss: () -> Unit,
    onAddToPlaylist: (Long) -> Unit,
) {
    // Same early return as the more sheet: when hidden, nothing is composed and the scaffold
    // always sees visible = true.
    if (!visible) return
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    PlayerSheetScaffold(
        visible = true,
        onDismiss = onDismiss,
        containerColor = tokens.surface0,
        trackColor = tokens.surface0,
        horizontalPadding = spacing.xxl,
        topPadding = spacing.xs,
        bottomPadding = spacing.xxxl,
    ) {
        Text(
            text = "添加到播单",
            style = MaterialTheme.typography.titleLarge,
            color = tokens.textStrong,
        )
        // Like the page bar, the refresh bar shows only when there are choices to refresh over. An
        // empty list falls through to the skeleton or the empty text instead.
        AnimatedVisibility(visible = isRefreshing && playlists.isNotEmpty()) {
            LinearProgressIndicator(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = spacing.sm),
                color = tokens.primary,
                trackColor = tokens.primary.copy(alpha = 0.12f),
            )
        }
        when {
            // The skeleton appears only while loading with nothing to show yet. Loading with
            // cached choices goes to the list branch, with the refresh bar above it.
            isLoading && playlists.isEmpty() -> PlaylistListSkeleton(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp),
                values = PaddingValues(top = spacing.md),
                count = 3,
                coverSize = 50.dp,
                rowVerticalPadding = 0.dp,
                itemSpacing = spacing.md,
                textSpacing = spacing.md,
                titleHeight = 15.dp,
                subtitleHeight = 12.dp,
                titleSubtitleSpacing = spacing.xs,
                animated = true,
            )
            // Reached when the list is empty and not loading, for example after a finished fetch
            // that returned no other playlists.
            playlists.isEmpty() -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(220.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "暂无可添加的其他播单",
                        style = MaterialTheme.typography.bodyMedium,
                        color = tokens.textWeak,
                    )
                }
            }
            else -> {
                // The height is capped at 420dp so a long list scrolls inside the sheet instead of
                // growing it without limit. The skeleton and empty branches use a fixed 220dp
                // height.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 420.dp),
                    contentPadding = PaddingValues(top = spacing.md),
                ) {
                    // Keys are playlist ids, so ids must be unique. With addingPlaylistId = 7, row
                    // 7 shows the loader, and every row, row 7 included, gets canAdd = false and
                    // cannot be tapped until the id is cleared back to null.
                    itemsIndexed(
                        items = playlists,
                        key = { _, playlist -> playlist.id },
                    ) { _, playlist ->
                        PlaylistChoiceRow(
                            item = playlist,
                            isLoading = addingPlaylistId == playlist.id,
                            canAdd = addingPlaylistId == null,
                            onClick = { onAddToPlaylist(playlist.id) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * One selectable playlist row: a cover, the name, an item count, and on the right either a loader
 * or an add label. It is internal, so it can be used outside this file.
 */
@Composable
internal fun PlaylistChoiceRow(
    item: PlaylistDetailPlaylistChoiceUi,
    isLoading: Boolean,
    canAdd: Boolean,
    onClick: () -> Unit,
) {
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    val icons = LocalSleepIconSizes.current
    // The row is clickable only when adds are allowed and this row is not itself loading. Because
    // indication is null, taps show no ripple.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = canAdd && !isLoading,
                onClick = onClick,
            )
            .padding(vertical = spacing.md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        PlaylistSheetCover(
            coverUrl = item.coverUrl,
            resourceType = item.coverResourceType,
            resourceId = item.coverResourceId,
            version = item.coverVersion,
            title = item.name,
            size = spacing.controlHeight,
            iconSize = icons.prominent,
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = spacing.md),
        ) {
            Text(
                text = item.name,
                style = MaterialTheme.typography.labelLarge,
                color = tokens.textStrong,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Negative counts are shown as 0, so -2 displays as zero items.
            Text(
                text = "${item.itemCount.coerceAtLeast(0)} 个内容",
                style = MaterialTheme.typography.bodySmall,
                color = tokens.textWeak,
                modifier = Modifier.padding(top = spacing.xs),
            )
        }
        when {
            // The loader replaces the add label only on the row whose id matches addingPlaylistId.
            // Other rows keep the label, tinted weak while canAdd is false.
            isLoading -> {
                LoadingIndicator(
                    color = tokens.primary,
                    dotSize = 5.dp,
                    spacing = 3.dp,
                )
            }

            else -> Text(
                text = "加入",
                style = MaterialTheme.typography.labelLarge,
                color = if (canAdd) tokens.primary else tokens.textWeak,
            )
        }
    }
}

/**
 * Square, rounded cover with a placeholder icon always drawn and an async image layered on top
 * when a source exists. It is shared by the list rows, the more sheet and the playlist choice
 * rows, each with its own size.
 */
@Composable
private fun PlaylistSheetCover(
    coverUrl: String,
    resourceType: String?,
    resourceId: Long?,
    version: Int?,
    title: String,
    size: Dp,
    iconSize: Dp,
) {
    val tokens = LocalSleepTokens.current
    val radii = LocalSleepRadii.current
    // The URL is trimmed once here, and the trimmed value feeds both the reference and the scheme
    // check below, so leading spaces do not hide an http(s) URL.
    val trimmedUrl = coverUrl.trim()
    // remember is keyed on all four inputs, so the reference is rebuilt only when one of them
    // changes and not on every recomposition.
    val imageRef = remember(resourceType, resourceId, version, trimmedUrl) {
        buildPlaylistImageRef(
            resourceType = resourceType,
            resourceId = resourceId,
            version = version,
            legacyUrl = trimmedUrl,
        )
    }
    val shape = RoundedCornerShape(radii.sm)

    Box(
        modifier = Modifier
            .size(size)
            .clip(shape)
            .background(tokens.surface2)
            .border(0.5.dp, tokens.strokeSubtle, shape),
        contentAlignment = Alignment.Center,
    ) {
        // The placeholder icon is drawn first, so it stays visible under the image area and is all
        // that shows when no image is composed. A blank title falls back to a fixed content
        // description.
        Icon(
            painter = painterResource(AppIcons.playlistCover),
            contentDescription = title.ifBlank { "播单封面" },
            modifier = Modifier.size(iconSize),
            tint = tokens.textHint.copy(alpha = 0.62f),
        )
        if (imageRef != null || trimmedUrl.startsWith("http://") || trimmedUrl.startsWith("https://")) {
            SecureAsyncImage(
                imageRef = imageRef,
                contentDescription = title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                fallbackUrl = trimmedUrl,
            )
        }
    }
}

/**
 * Builds a typed image reference, or returns null when the type or id is unusable. In that case
 * the caller may still load the plain URL.
 */
private fun buildPlaylistImageRef(
    resourceType: String?,
    resourceId: Long?,
    version: Int?,
    legacyUrl: String?,
): ImageResourceRef? {
    // Only the two listed type strings, after trimming, are accepted. Any other value, null
    // included, ends the function with null.
    val type = resourceType?.trim()?.takeIf {
        it == "content_cover" || it == "combination_cover"
    } ?: return null
    // Ids of zero or below count as absent. For example, resourceId = 0 gives null even with a
    // valid type.
    val id = resourceId?.takeIf { it > 0L } ?: return null
    // For example, type " content_cover ", id 42, version 0 and an https URL give type
    // "content_cover", id 42, a null version (because it is not positive), and the trimmed URL
    // kept as rawForLegacy. A non-http value there becomes null.
    return ImageResourceRef(
        resourceType = type,
        resourceId = id,
        version = version?.takeIf { it > 0 },
        rawForLegacy = legacyUrl?.trim()?.takeIf { it.startsWith("http://") || it.startsWith("https://") },
    )
}

/**
 * One tappable action row in the more sheet. Its disabled look is produced here from enabled, not
 * by the caller.
 */
@Composable
private fun PlaylistMoreActionRow(
    icon: Int,
    label: String,
    labelColor: Color,
    iconColor: Color,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val components = LocalSleepComponentSizes.current
    val spacing = LocalSleepSpacing.current
    val icons = LocalSleepIconSizes.current
    // Color.copy(alpha = ...) replaces the alpha instead of multiplying it. So an enabled row
    // draws at full opacity and a disabled row at 0.45, whatever alpha the caller set on the
    // colors passed in.
    val alpha = if (enabled) 1f else 0.45f
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(components.listRowHeight)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = enabled,
                onClick = onClick,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        AppIcon(
            resId = icon,
            contentDescription = label,
            size = icons.standard,
            tint = iconColor.copy(alpha = alpha),
        )
        Spacer(Modifier.width(spacing.lg))
        Text(
            text = label,
            style = MaterialTheme.typography.titleSmall,
            color = labelColor.copy(alpha = alpha),
        )
    }
}

/**
 * Turns up to three sound-name and icon-code pairs into chips, keeping the order 1, 2, 3. Null or
 * blank names are skipped along with their icon codes, so an item with only soundName2 gives one
 * chip, and an item with none gives an empty list.
 */
internal fun PlaylistDetailItemUi.toSleepSoundChips(): List<SleepSoundChipData> {
    return buildList {
        soundName1?.takeIf { it.isNotBlank() }
            ?.let { add(SleepSoundChipData(iconCode1, it)) }
        soundName2?.takeIf { it.isNotBlank() }
            ?.let { add(SleepSoundChipData(iconCode2, it)) }
        soundName3?.takeIf { it.isNotBlank() }
            ?.let { add(SleepSoundChipData(iconCode3, it)) }
    }
}

/**
 * Reports whether this row is the item currently playing. A null current type or id means nothing
 * is playing, so the result is false.
 */
internal fun PlaylistDetailItemUi.isCurrentPlaying(
    currentItemType: Int?,
    currentItemId: Long?,
    currentContentType: Int?,
): Boolean {
    val type = currentItemType ?: return false
    val id = currentItemId ?: return false
    // Type and id must both match. For itemType 3, contentType must also be equal, and a null on
    // both sides counts as equal. For example, type 3, id 10 and content 1 against current 3, 10,
    // 2 gives false.
    return itemType == type &&
        itemId == id &&
        if (itemType == 3) contentType == currentContentType else true
}

/**
 * Same matching rule as isCurrentPlaying, but it applies only while actionLoading is true. When
 * the flag is off, every row reports not busy, whatever the ids are.
 */
internal fun PlaylistDetailItemUi.isActionLoading(
    actionLoading: Boolean,
    actionItemType: Int?,
    actionItemId: Long?,
    actionContentType: Int?,
): Boolean {
    if (!actionLoading) return false
    val type = actionItemType ?: return false
    val id = actionItemId ?: return false
    return itemType == type &&
        itemId == id &&
        if (itemType == 3) contentType == actionContentType else true
}

/**
 * Enables the collection action only for itemType 3 with a positive contentId and contentType 1 or
 * 2. A null contentId or contentType gives false, so contentType 3 or contentId 0 disables the
 * row.
 */
private fun PlaylistDetailItemUi.canViewContentCollection(): Boolean {
    val targetContentId = contentId ?: return false
    val targetContentType = contentType ?: return false
    return itemType == 3 &&
        targetContentId > 0L &&
        targetContentType in setOf(1, 2)
}
