package com.jalvirix.rumian.feature.story

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.jalvirix.rumian.core.database.entity.ContentCollectionEntity
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.feature.content.ContentTagChipUi

/**
 * Header row of the lazy list; everything shown comes from the parameters.
 */
@Composable
internal fun StoryDetailHeader(
    headerImageRef: ImageResourceRef?,
    story: ContentCollectionEntity?,
    title: String,
    durationText: String,
    uiState: StoryDetailUiState,
    allChips: List<ContentTagChipUi>,
    baseBg: Color,
    statusBarTop: Dp,
    headerHeight: Dp,
    pageHPadding: Dp,
    chipBg: Color,
    chipText: Color,
    onTagClick: (ContentTagChipUi) -> Unit
) {
    // story may be null, and then no fallback image is passed. Only peopleCountText is read
    // from uiState.
    StoryHeader(
        imageRef = headerImageRef,
        fallbackImage = story?.image,
        title = title,
        breadcrumbHead = durationText,
        subtitle = uiState.peopleCountText,
        chips = allChips,
        backgroundColor = baseBg,
        headerTopInset = statusBarTop,
        headerHeight = headerHeight,
        horizontalPadding = pageHPadding,
        chipBg = chipBg,
        chipText = chipText,
        onTagClick = onTagClick
    )
}
