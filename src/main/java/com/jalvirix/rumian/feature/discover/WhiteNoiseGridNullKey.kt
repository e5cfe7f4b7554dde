package com.jalvirix.rumian.feature.discover

/** Returns null for every white-noise grid item. */
object WhiteNoiseGridNullKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item gets the same null result.
     */
    override fun invoke(item: Any?): Any? = null
}
