package com.jalvirix.rumian.feature.story

// Default content type for list items: every item gets none.
private object NullContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument. The Nothing? return type allows only null.
     */
    override fun invoke(item: Any?) = null
}
