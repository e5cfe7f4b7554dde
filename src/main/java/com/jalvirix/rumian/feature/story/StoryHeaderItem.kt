package com.jalvirix.rumian.feature.story

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.jalvirix.rumian.core.database.entity.ContentCollectionEntity
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.feature.content.ContentTagChipUi

/**
 * Header row of the lazy list. The scope and index passed on invoke are unused; everything shown
 * comes from the constructor.
 */
private class StoryHeaderItem(
    private val headerImageRef: ImageResourceRef,
    private val story: ContentCollectionEntity?,
    private val title: String,
    private val durationText: String,
    private val uiState: StoryDetailUiState,
    private val allChips: List<ContentTagChipUi>,
    private val baseBg: Color,
    private val statusBarTop: Dp,
    private val headerHeight: Dp,
    private val pageHPadding: Dp,
    private val chipBg: Color,
    private val chipText: Color,
    private val onTagClick: (ContentTagChipUi) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // story may be null, and then imageName is passed as null. Only peopleCountText is read
        // from uiState.
        StoryHeader(
            headerImageRef = headerImageRef,
            imageName = story?.image,
            title = title,
            durationText = durationText,
            peopleCountText = uiState.peopleCountText,
            allChips = allChips,
            baseBg = baseBg,
            statusBarTop = statusBarTop,
            headerHeight = headerHeight,
            pageHPadding = pageHPadding,
            chipBg = chipBg,
            chipText = chipText,
            onTagClick = onTagClick
        )
    }
}
