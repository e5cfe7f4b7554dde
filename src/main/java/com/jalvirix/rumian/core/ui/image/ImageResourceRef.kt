/*
 * Identifies one image by resourceType plus resourceId. The fields version, cacheKey and
 * rawForLegacy are optional and default to null.
 */
package com.jalvirix.rumian.core.ui.image

/**
 * 图片资源引用模型。
 *
 * 说明：
 * - `resourceType + resourceId` 标识一张图片资源；
 * - `version` 为资源版本；
 * - `rawForLegacy` 用于历史兼容场景；
 * - `cacheKey` 为客户端缓存标识。
 */
data class ImageResourceRef(
    val resourceType: String,
    val resourceId: Long,
    val version: Int? = null,
    val cacheKey: String? = null,
    val rawForLegacy: String? = null
) {
    /**
     * resourceType is a plain String, so these constants name the known types, but other values
     * still compile.
     */
    companion object {
        const val TYPE_CONTENT_COVER = "content_cover"
        const val TYPE_COMBINATION_COVER = "combination_cover"
        const val TYPE_BREATHING_COVER = "breathing_cover"
        const val TYPE_SLEEP_BACKGROUND_COVER = "sleep_background_cover"
        const val TYPE_MENTOR_AVATAR = "mentor_avatar"
    }
}
