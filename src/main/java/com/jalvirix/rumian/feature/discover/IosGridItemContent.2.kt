package com.jalvirix.rumian.feature.discover

import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.feature.discover.components.MeditationCard

/**
 * Item content of the IOSGrid: shows the card at the given index, shifted up by [squeezePerRow] dp
 * for every row above it.
 */
class IosGridItemContent(
    private val items: List<DiscoverCard>,
    private val columns: Int,
    private val squeezePerRow: Float,
    private val showVipLock: Boolean,
    private val onClick: (DiscoverCard) -> Unit,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val card = items[index]
        val row = index / columns
        // Rows count from zero, so the first row is not shifted. With 2 columns and squeezePerRow
        // 4, index 5 sits in row 2 and moves up 8 dp. An offset does not change measured size, so
        // the grid's height is unchanged.
        val compressionOffset = (-row * squeezePerRow).dp
        MeditationCard(
            card = card,
            modifier = Modifier.offset(y = compressionOffset),
            showVipLock = shouldShowVipLock(showVipLock, card),
            onClick = { onClick(card) },
        )
    }
}
