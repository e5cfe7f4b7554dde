package com.jalvirix.rumian.feature.sleep.report

// items 默认的 contentType: 一律为 null
object DefaultContentType : (@Suppress("UNUSED_PARAMETER") Any?) -> Any? {
    /**
     * Returning null for every item puts all items in one content type.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") contentType: Any?): Any? = null
}
