/*
 * Draws one lazy grid cell for the card at an index, choosing the composable by module. Mix cards
 * become square combination cards, Story cards become story cards, and any other module gets a
 * plain card built from title, subtitle and tag. Every cell shares the loading ids, VIP flag,
 * palette and click callback set at construction.
 */
package com.jalvirix.rumian.feature.discover

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jalvirix.rumian.feature.discover.components.CombinationCard
import com.jalvirix.rumian.feature.discover.components.StoryCard

internal class IOSGridItemContent(
    private val items: List<DiscoverCard>,
    private val module: DiscoverModule,
    private val loadingMixIds: Set<Long>,
    private val showVipLock: Boolean,
    private val onClick: (DiscoverCard) -> Unit,
    private val palette: DiscoverPalette
) {
    @Composable
    fun invoke(itemScope: LazyGridItemScope, index: Int) {
        val item = items[index]
        when(module) {
            DiscoverModule.Mix -> {
                // Example: a card id of 1_000_042 becomes 42 after the offset is subtracted, so
                // this card shows as activating when 42 is in loadingMixIds.
                CombinationCard(
                    card = item,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f),
                    // mix card ids are the mix ids shifted by a fixed offset
                    isActivating = item.id - 1_000_000L in loadingMixIds,
                    showVipLock = shouldShowVipLock(showVipLock, item),
                    onClick = { onClick(item) },
                )
            }

            DiscoverModule.Story -> {
                StoryCard(
                    card = item,
                    showVipLock = shouldShowVipLock(showVipLock, item),
                    onClick = { onClick(item) },
                )
            }

            else -> {
                // Only this branch uses the palette, and it ignores the lock flag and the loading
                // set.
                IOSCard(
                    item.title,
                    item.subtitle,
                    item.tag,
                    palette,
                    onClick = { onClick(item) }
                )
            }
        }
    }
}
