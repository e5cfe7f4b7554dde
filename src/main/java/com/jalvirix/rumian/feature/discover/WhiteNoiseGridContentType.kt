package com.jalvirix.rumian.feature.discover

/** Maps a grid index to the content type of the white-noise item at that index. */
class WhiteNoiseGridContentType(
    private val contentType: (DiscoverCard) -> Any?,
    private val items: List<DiscoverCard>,
) : (Int) -> Any? {
    /**
     * Throws if index is outside items. A null content type is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
