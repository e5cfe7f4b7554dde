/*
 * Renders a topic page as a two-column card grid from a TopicDetailUiState, with a top bar, a
 * loading skeleton and an empty or error overlay. TopicDetailScreen chooses what to show from the
 * loading flag, the item list and the error message, then passes each item to TopicDetailCard.
 * Each card builds its cover reference through toImageResourceRef, which maps the item's content
 * type to an image scene and a target id. Back, retry and item clicks are only forwarded to the
 * caller's callbacks, and no state is held here beyond remembered values.
 */
package com.jalvirix.rumian.feature.topic

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.components.CardGridSkeleton
import com.jalvirix.rumian.core.ui.components.EmptyStateUi
import com.jalvirix.rumian.core.ui.components.PageStateOverlay
import com.jalvirix.rumian.core.ui.components.SleepPageTopBar
import com.jalvirix.rumian.core.ui.components.VipLockBadge
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

/**
 * The grid and its skeleton use the same padding and gaps, so the placeholder cells line up with
 * the real cards when loading ends.
 */
private val TopicPageHorizontalPadding = 24.dp
private val TopicGridHorizontalGap = 16.dp
private val TopicGridVerticalGap = 24.dp
private val TopicCoverShape = RoundedCornerShape(20.dp)

@Composable
fun TopicDetailScreen(
    uiState: TopicDetailUiState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onItemClick: (TopicDetailItemUi) -> Unit,
) {
    val tokens = LocalSleepTokens.current
    // True only once loading has finished with no items, and it decides whether the overlay is
    // drawn over the page.
    val empty = !uiState.loading && uiState.items.isEmpty()

    RememberSystemBarStyle(
        state = SystemBarState.default(tokens.surface0),
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(tokens.surface0),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            SleepPageTopBar(
                title = uiState.title.ifBlank { "专题" },
                onBack = onBack,
            )
            // The order of branches matters. A load that already has items skips the skeleton and
            // shows the grid, so a refresh keeps the old cards on screen. When loading has
            // finished with no items, no branch draws anything and only the overlay below appears.
            when {
                uiState.loading && uiState.items.isEmpty() -> {
                    // Draws six placeholder cells in two columns, with the same padding, gaps and
                    // square cell ratio as the real grid.
                    CardGridSkeleton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        values = PaddingValues(
                            start = TopicPageHorizontalPadding,
                            top = 24.dp,
                            end = TopicPageHorizontalPadding,
                            bottom = 34.dp,
                        ),
                        itemCount = 6,
                        columns = 2,
                        horizontalSpacing = TopicGridHorizontalGap,
                        verticalSpacing = TopicGridVerticalGap,
                        cornerRadius = 18.dp,
                        cellAspectRatio = 1f,
                        showTitle = true,
                        showSubtitle = true,
                        titleTopSpacing = 10.dp,
                        titleHeight = 17.dp,
                        subtitleTopSpacing = 4.dp,
                        subtitleHeight = 13.dp,
                        baseColor = tokens.surface2,
                        highlightColor = tokens.stroke,
                    )
                }

                uiState.items.isNotEmpty() -> {
                    // weight(1f) gives the grid the height left between the top bar and the bottom
                    // spacer, so it scrolls within that space.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentPadding = PaddingValues(
                            start = TopicPageHorizontalPadding,
                            top = 24.dp,
                            end = TopicPageHorizontalPadding,
                            bottom = 34.dp,
                        ),
                        verticalArrangement = Arrangement.spacedBy(TopicGridVerticalGap),
                        horizontalArrangement = Arrangement.spacedBy(TopicGridHorizontalGap),
                    ) {
                        // Compose requires each key in a lazy grid to be unique, so the key joins
                        // the content type, content id and recommend id. Two items equal in all
                        // three would make the grid fail. Cards are told to show badges only when
                        // the viewer is not VIP.
                        items(
                            items = uiState.items,
                            key = { item -> "${item.contentType}_${item.contentId}_${item.recommendId}" },
                        ) { item ->
                            TopicDetailCard(
                                ui = item,
                                showVipBadge = !uiState.isVip,
                                onClick = { onItemClick(item) },
                            )
                        }
                    }
                }

                else -> {}
            }
            // Reserves the height of the navigation bar inset below the content, so the last row
            // is not hidden behind it.
            Spacer(modifier = Modifier.fillMaxWidth().navigationBarsPadding())
        }

        // This is drawn after the Column inside the Box, so the overlay is layered on top of the
        // page content.
        if (empty) {
            // A non-blank error message selects the network-error state and becomes its title. A
            // null or blank message falls back to the no-data state.
            val emptyUi = if (!uiState.errorMessage.isNullOrBlank()) {
                EmptyStateUi(
                    iconRes = AppIcons.networkError,
                    title = uiState.errorMessage,
                    desc = "请稍后重试",
                )
            } else {
                EmptyStateUi(
                    iconRes = AppIcons.noData,
                    title = "暂无专题内容",
                    desc = "当前专题暂无可展示内容",
                )
            }
            // Retry is offered only in the error state; the no-data state passes null.
            PageStateOverlay(
                state = emptyUi,
                onRetry = if (!uiState.errorMessage.isNullOrBlank()) onRetry else null,
            )
        }
    }
}

@Composable
private fun TopicDetailCard(
    ui: TopicDetailItemUi,
    showVipBadge: Boolean,
    onClick: () -> Unit,
) {
    // Keyed on the item, so the reference is rebuilt only when a different item value arrives, not
    // on every recomposition.
    val imageRef = remember(ui) { ui.toImageResourceRef() }

    val tokens = LocalSleepTokens.current
    // indication = null removes the visual press feedback, while the whole card column stays
    // clickable.
    Column(
        modifier = Modifier.fillMaxWidth().clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null
        ) { onClick() }

    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(TopicCoverShape)
                .background(tokens.surface2),
        ) {
            SecureAsyncImage(
                imageRef = imageRef,
                contentDescription = ui.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                fallbackUrl = ui.cover,
            )
            // Both conditions are needed: the item must be marked VIP, and the screen must allow
            // badges, which it does only for viewers who are not VIP.
            if (ui.isVip && showVipBadge) {
                VipLockBadge(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp),
                    size = 20.dp,
                    iconSize = 12.dp,
                )
            }
        }

        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = ui.title,
            style = MaterialTheme.typography.titleMedium,
            color = tokens.textStrong,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // For a null or blank subtitle, both the subtitle line and its spacer are skipped, so the
        // card is shorter.
        if (!ui.subtitle.isNullOrBlank()) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = ui.subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = tokens.textWeak,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Returns null when there is no positive target id or no known scene. The raw cover string still
 * reaches SecureAsyncImage as fallbackUrl.
 */
private fun TopicDetailItemUi.toImageResourceRef(): ImageResourceRef? {
    val targetId = when (contentType) {
        1 -> contentId
        2, 3 -> contentId
        // Type 4 uses the parent's id. A null parentContentId becomes 0, so the function returns
        // null. For example, contentType 4 with parentContentId 57 gives target 57 and scene
        // "content_cover".
        4 -> parentContentId ?: 0L
        else -> 0L
    }
    // Ids of zero or below stop here before a scene is chosen, and that includes the 0 given to
    // unlisted content types.
    if (targetId <= 0L) return null
    // For example, contentType 1 with contentId 12 yields scene "combination_cover" and target 12,
    // while types 2 and 3 use their own contentId with "content_cover".
    val scene = when (contentType) {
        1 -> "combination_cover"
        2, 3, 4 -> "content_cover"
        else -> return null
    }
    return ImageResourceRef(
        scene,
        targetId,
        0,
        rawForLegacy = cover,
    )
}
