package com.jalvirix.rumian.feature.discover

/** Maps a grid index to the key of the white-noise item at that index. */
class WhiteNoiseGridKey(
    private val key: (DiscoverCard) -> Any,
    private val items: List<DiscoverCard>,
) : (Int) -> Any {
    /**
     * Throws if index is outside items. The key function should give distinct keys.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
