/*
 * Prefetches breathing card images through the media cache, dropping cards whose imageRef is null.
 */
package com.jalvirix.rumian.feature.discover

private suspend fun DiscoverViewModel.prefetchBreathingCardImages(cards: List<DiscoverCard>) {
    mediaCacheManager.prefetchImageRefs(
        refs = cards.mapNotNull { it.imageRef },
        maxCount = 8
    )
}
