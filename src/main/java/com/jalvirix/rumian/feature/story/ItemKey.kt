package com.jalvirix.rumian.feature.story

// Maps a list index to the key of the item at that index.
private class ItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Throws IndexOutOfBoundsException when index is outside items.
        return key(items[index])
    }
}
