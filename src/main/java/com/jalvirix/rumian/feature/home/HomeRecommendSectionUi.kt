package com.jalvirix.rumian.feature.home

/**
 * 首页推荐分区.
 */
data class HomeRecommendSectionUi(
    val sectionCode: String,
    val sectionTitle: String,
    val items: List<HomeRecommendItemUi>
)
