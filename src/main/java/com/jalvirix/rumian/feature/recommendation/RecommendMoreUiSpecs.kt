package com.jalvirix.rumian.feature.recommendation

import androidx.compose.ui.unit.dp

/**
 * Layout sizes in dp for the grid and its cards. Internal, so visible within this module.
 */
internal object RecommendMoreUiSpecs {
    val gridTopPadding = 12.dp
    val gridBottomPadding = 24.dp
    val gridRowSpacing = 16.dp
    val gridHorizontalPadding = 22.dp
    val gridColumnSpacing = 20.dp
    val cardCorner = 14.dp
    val cardTagPadding = 8.dp
    val cardTextTopPadding = 8.dp
    val cardTitleToSubtitleSpacing = 2.dp
    val cardTextBottomPadding = 2.dp
}
