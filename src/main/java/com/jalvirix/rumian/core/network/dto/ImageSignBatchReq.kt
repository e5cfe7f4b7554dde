package com.jalvirix.rumian.core.network.dto

/** 批量签 URL 请求。 */
data class ImageSignBatchReq(
    val items: List<ImageSignItemReq> = emptyList(),
)
