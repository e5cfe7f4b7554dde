package com.jalvirix.rumian.feature.home

/**
 * 首页推荐条目.
 */
data class HomeRecommendItemUi(
    val recommendId: Long,
    val contentType: Int,
    val contentId: Long,
    val parentContentType: Int? = null,
    val parentContentId: Long? = null,
    val title: String,
    val subTitle: String? = null,
    val cover: String? = null,
    val audioUrl: String? = null,
    val durationSec: Int? = null,
    val isVip: Boolean = false,
    val bizScene: String? = null,
    val sourceType: String? = null,
    val score: Double? = null
)
