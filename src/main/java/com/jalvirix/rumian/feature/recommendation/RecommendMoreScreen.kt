/*
 * Renders a full-screen page of recommendation cards from a RecommendMoreUiState, choosing between
 * a skeleton grid, a two-column card grid and an empty or error overlay from the state's items,
 * loading, refreshing and errorMessage fields. RecommendMoreScreen draws the page frame and
 * decides which body to show. RecommendMoreGridContent pairs the items into rows of a LazyColumn.
 * RecommendMoreCompactCard draws one item with its cover, an optional VIP lock badge, a title and
 * a subtitle. Taps pass up unchanged through onClickItem, and the skeleton and the real grid take
 * their spacing and corners from the same RecommendMoreUiSpecs values, so their layouts match.
 */
package com.jalvirix.rumian.feature.recommendation

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.components.EmptyStateUi
import com.jalvirix.rumian.core.ui.components.PageStateOverlay
import com.jalvirix.rumian.core.ui.components.CardGridSkeleton
import com.jalvirix.rumian.core.ui.components.SleepPageTopBar
import com.jalvirix.rumian.core.ui.components.VipLockBadge
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.feature.home.HomeRecommendItemUi
import com.jalvirix.rumian.feature.home.toImageResourceRef

/**
 * Holds no state of its own: every branch is derived from uiState, and user actions leave only
 * through the three callbacks.
 */
@Composable
fun RecommendMoreScreen(
    uiState: RecommendMoreUiState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onClickItem: (HomeRecommendItemUi) -> Unit
) {
    val tokens = LocalSleepTokens.current
    RememberSystemBarStyle(SystemBarState.default(tokens.bg1))
    // The overlay appears only when there is nothing to show and no load is running. With empty
    // items and loading=true the skeleton shows instead. With items present, nothing is overlaid,
    // even during a refresh or after an error.
    val showStateOverlay = uiState.items.isEmpty() && !uiState.loading
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(tokens.bg1)
    ) {
        // Only the bottom and horizontal safe-drawing insets are padded here. The top inset is not
        // handled by this Column.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal))
        ) {
            // A blank title from state falls back to fixed text, so the bar is never left empty.
            SleepPageTopBar(
                title = uiState.title.ifBlank { "更多推荐" },
                onBack = onBack
            )

            // The thin bar marks a refresh over content already on screen. A load with no items
            // uses the skeleton below instead, so the two never show together.
            if (uiState.refreshing && uiState.items.isNotEmpty()) {
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    color = tokens.primary,
                    trackColor = tokens.primary.copy(alpha = 0.12f)
                )
            }
            if (uiState.subTitle.isNotBlank()) {
                Text(
                    text = uiState.subTitle,
                    color = tokens.textWeak,
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.padding(horizontal = 22.dp, vertical = 6.dp)
                )
            }

            // The placeholder mirrors the real grid: 2 columns, square cells, the same paddings
            // and spacings, and title and subtitle bars. Its 12 cells fill 6 rows.
            if (uiState.loading && uiState.items.isEmpty()) {
                CardGridSkeleton(
                    modifier = Modifier.fillMaxSize(),
                    values = PaddingValues(
                        start = RecommendMoreUiSpecs.gridHorizontalPadding,
                        top = RecommendMoreUiSpecs.gridTopPadding,
                        end = RecommendMoreUiSpecs.gridHorizontalPadding,
                        bottom = RecommendMoreUiSpecs.gridBottomPadding
                    ),
                    columns = 2,
                    itemCount = 12,
                    horizontalSpacing = RecommendMoreUiSpecs.gridColumnSpacing,
                    verticalSpacing = RecommendMoreUiSpecs.gridRowSpacing,
                    cornerRadius = RecommendMoreUiSpecs.cardCorner,
                    cellAspectRatio = 1f,
                    showTitle = true,
                    showSubtitle = true,
                    titleTopSpacing = RecommendMoreUiSpecs.cardTextTopPadding,
                    titleHeight = 14.dp,
                    subtitleTopSpacing = RecommendMoreUiSpecs.cardTitleToSubtitleSpacing,
                    subtitleHeight = 11.dp
                )
            } else if (uiState.items.isNotEmpty()) {
                // Cards are locked when the user is not VIP. When loading is false and items are
                // empty, this Column has no body and the overlay fills the page.
                RecommendMoreGridContent(
                    items = uiState.items,
                    isVipLocked = !uiState.isVip,
                    onClickItem = onClickItem
                )
            }
        }

        // Drawn after the Column inside the Box, so it sits on top of the page content.
        if (showStateOverlay) {
            // A null or blank errorMessage means a plain empty result. Only the error variant
            // passes onRetry, so the empty state offers no retry action.
            val overlayUi = if (uiState.errorMessage.isNullOrBlank()) {
                EmptyStateUi(
                    iconRes = AppIcons.noData,
                    title = "暂无推荐内容",
                    desc = "当前暂无更多推荐内容"
                )
            } else {
                EmptyStateUi(
                    iconRes = AppIcons.networkError,
                    title = uiState.errorMessage,
                    desc = "请稍后重试"
                )
            }
            PageStateOverlay(
                state = overlayUi,
                onRetry = if (uiState.errorMessage.isNullOrBlank()) null else onRetry
            )
        }
    }
}

/**
 * Rows are built from items.chunked(2), remembered per items value, so chunking reruns only when
 * the list changes. For example, 5 items give rows [a,b], [c,d] and [e].
 */
@Composable
private fun RecommendMoreGridContent(
    items: List<HomeRecommendItemUi>,
    isVipLocked: Boolean,
    onClickItem: (HomeRecommendItemUi) -> Unit
) {
    // Two cards per row
    val rows = remember(items) { items.chunked(2) }
    // Horizontal padding is applied to each Row rather than to contentPadding. Only the top and
    // bottom insets of the list go here.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            top = RecommendMoreUiSpecs.gridTopPadding,
            bottom = RecommendMoreUiSpecs.gridBottomPadding
        ),
        verticalArrangement = Arrangement.spacedBy(RecommendMoreUiSpecs.gridRowSpacing)
    ) {
        // Each row is keyed by the recommendId of its first item. chunked never yields an empty
        // chunk, so the Long.MIN_VALUE branch is not reached. Inserting one item shifts the
        // pairing of every later row, which changes their keys.
        items(
            items = rows,
            key = { rowItems -> rowItems.firstOrNull()?.recommendId ?: Long.MIN_VALUE },
            contentType = { "recommend_row" }
        ) { row ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = RecommendMoreUiSpecs.gridHorizontalPadding),
                horizontalArrangement = Arrangement.spacedBy(RecommendMoreUiSpecs.gridColumnSpacing)
            ) {
                RecommendMoreCompactCard(
                    ui = row[0],
                    modifier = Modifier.weight(1f),
                    isVipLocked = isVipLocked,
                    onClick = { onClickItem(row[0]) }
                )
                // On an odd count the last row has one card. The weighted Spacer keeps that card
                // at half width instead of stretching it across the row.
                if (row.size == 2) {
                    RecommendMoreCompactCard(
                        ui = row[1],
                        modifier = Modifier.weight(1f),
                        isVipLocked = isVipLocked,
                        onClick = { onClickItem(row[1]) }
                    )
                } else {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * The caller's modifier, which carries the row weight, goes on the outer Column, so the cover and
 * text share that width.
 */
@Composable
private fun RecommendMoreCompactCard(
    ui: HomeRecommendItemUi,
    modifier: Modifier = Modifier,
    isVipLocked: Boolean,
    onClick: () -> Unit
) {
    val tokens = LocalSleepTokens.current
    val shape = RoundedCornerShape(RecommendMoreUiSpecs.cardCorner)
    // The subtitle prefers ui.subTitle. If that is blank, a positive durationSec is shown in whole
    // minutes by integer division: 150 gives 2, and 59 gives 0. Otherwise the result is an empty
    // string, which hides the subtitle line.
    val subtitleText = when {
        !ui.subTitle.isNullOrBlank() -> ui.subTitle
        (ui.durationSec ?: 0) > 0 -> "${(ui.durationSec ?: 0) / 60} 分钟"
        else -> ""
    }

    // The tap has no ripple because indication is null. Each card remembers its own interaction
    // source.
    Column(
        modifier = modifier.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            onClick = onClick
        )
    ) {
        // A square, clipped tile whose faint tint shows when there is no cover or while the image
        // is still loading.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(shape)
                .background(tokens.textStrong.copy(alpha = 0.08f))
        ) {
            // The image is requested only for a non-blank cover. The cover URL is also passed as
            // fallbackUrl next to the resource ref built from the item.
            if (!ui.cover.isNullOrBlank()) {
                SecureAsyncImage(
                    imageRef = ui.toImageResourceRef(),
                    contentDescription = ui.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    fallbackUrl = ui.cover
                )
            }

            // The badge shows only on VIP items when the user is locked out. VIP users see no
            // badge.
            if (ui.isVip && isVipLocked) {
                VipLockBadge(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(RecommendMoreUiSpecs.cardTagPadding),
                    size = 20.dp,
                    iconSize = 12.dp
                )
            }

        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = RecommendMoreUiSpecs.cardTextTopPadding,
                    bottom = RecommendMoreUiSpecs.cardTextBottomPadding
                )
        ) {
            Text(
                text = ui.title,
                color = tokens.textStrong,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The Spacer sits inside the condition, so a card without a subtitle has no trailing
            // gap under its title.
            if (subtitleText.isNotBlank()) {
                Spacer(modifier = Modifier.height(RecommendMoreUiSpecs.cardTitleToSubtitleSpacing))
                Text(
                    text = subtitleText,
                    color = tokens.textWeak.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Normal),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
