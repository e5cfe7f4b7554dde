/*
 * Holds what the more-recommendations screen shows; the defaults describe the first load: loading
 * true, no items and no error message.
 */
package com.jalvirix.rumian.feature.recommendation

import com.jalvirix.rumian.feature.home.HomeRecommendItemUi

data class RecommendMoreUiState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val bizScene: String = "",
    val sectionCode: String = "",
    val title: String = "",
    val subTitle: String = "",
    val isVip: Boolean = false,
    val items: List<HomeRecommendItemUi> = emptyList(),
    val errorMessage: String? = null,
    val isUsingCache: Boolean = false,
)
