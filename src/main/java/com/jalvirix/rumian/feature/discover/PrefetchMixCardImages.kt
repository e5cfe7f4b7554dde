/*
 * Prefetches mix card images through the media cache; cards with a null imageRef are skipped.
 */
package com.jalvirix.rumian.feature.discover

private suspend fun DiscoverViewModel.prefetchMixCardImages(cards: List<DiscoverCard>) {
    mediaCacheManager.prefetchImageRefs(
        refs = cards.mapNotNull { it.imageRef },
        maxCount = 8
    )
}
