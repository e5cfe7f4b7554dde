package com.jalvirix.rumian.feature.story

// Maps a list index to the content type of the item at that index.
private class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Throws IndexOutOfBoundsException when index is outside items.
        return contentType(items[index])
    }
}
