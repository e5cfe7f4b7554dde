package com.jalvirix.rumian.feature.recommendation

import androidx.compose.ui.unit.dp

/**
 * Layout sizes in dp for the grid and its cards. Private, so visible only within this file.
 */
private object RecommendMoreUiSpecs {
    val GridTopPadding = 12.dp
    val GridBottomPadding = 24.dp
    val GridRowSpacing = 16.dp
    val GridHorizontalPadding = 22.dp
    val GridColumnSpacing = 20.dp
    val CardCorner = 14.dp
    val CardTagPadding = 8.dp
    val CardTextTopPadding = 8.dp
    val CardTitleToSubtitleSpacing = 2.dp
    val CardTextBottomPadding = 2.dp
}
