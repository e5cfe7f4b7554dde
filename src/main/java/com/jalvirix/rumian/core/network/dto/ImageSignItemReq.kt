package com.jalvirix.rumian.core.network.dto

/** 单条签 URL 请求。 */
data class ImageSignItemReq(
    val resourceType: String,
    val resourceId: Long,
    val version: Int? = null,
)
