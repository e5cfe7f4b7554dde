package com.jalvirix.rumian.feature.sleep.assistant

/** 封面资源信息：类型、ID 与版本 */
internal data class CoverResourceMeta(
    val resourceType: String,
    val resourceId: Long,
    val version: Int = 0
)
