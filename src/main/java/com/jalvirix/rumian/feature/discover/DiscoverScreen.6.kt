package com.jalvirix.rumian.feature.discover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.LoadingIndicator
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

@Composable
private fun RandomCombinationFab(
    loading: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val tokens = LocalSleepTokens.current
    // Loading counts as active, so the button keeps full colour and 8dp shadow while a combination
    // loads even if enabled is false; only idle-and-disabled dims to 42% alpha with 2dp shadow.
    Surface(modifier = modifier.size(48.dp).sleepNoRippleClickable(enabled, onClick), color = if (enabled || loading) tokens.primary else tokens.primary.copy(alpha = 0.42f), shape = CircleShape, shadowElevation = if (enabled || loading) 8.dp else 2.dp, tonalElevation = 0.dp) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (loading) {
                LoadingIndicator(color = tokens.onPrimary, strokeWidth = 5.dp, size = 3.dp)
            } else {
                AppIcon(symbol = AppIcons.sieve, contentDescription = "随机组合播放", size = 24.dp, color = tokens.onPrimary)
            }
        }
    }
}

@Composable
private fun WhiteNoiseGrid(list: List<DiscoverCard>, selectedIds: Set<Long>, playingIds: Set<Long>, favoriteIds: Set<Long>, onToggle: (Long) -> Unit) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(4),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp, 20.dp, 16.dp, 80.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Keying by id keeps each tile's state attached to its card when the list changes order;
        // ids must be unique, as the lazy grid rejects duplicate keys.
        items(list, key = { it.id }) { card ->
            WhiteNoiseGridItem(card, selectedIds, playingIds, favoriteIds, onToggle)
        }
    }
}

@Composable
private fun IOSGrid(
    module: DiscoverModule,
    list: List<DiscoverCard>,
    palette: DiscoverPalette,
    playing: Boolean,
    selectedIds: Set<Long> = emptySet(),
    onCardClick: (DiscoverCard) -> Unit
) {
    // Compact modules get 10dp top padding and 15dp gaps; others get 12dp gaps and 0dp top
    // padding, except Mix at 10dp.
    val compactGrid = module == DiscoverModule.Meditation || module == DiscoverModule.Breathing || module == DiscoverModule.Story
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxSize(),
        contentPadding = if (compactGrid) PaddingValues(16.dp, 10.dp, 16.dp, 16.dp) else PaddingValues(16.dp, if (module == DiscoverModule.Mix) 10.dp else 0.dp, 16.dp, 16.dp),
        verticalArrangement = Arrangement.spacedBy(if (compactGrid) 15.dp else 12.dp),
        horizontalArrangement = Arrangement.spacedBy(if (compactGrid) 15.dp else 12.dp)
    ) {
        if (module == DiscoverModule.Meditation || module == DiscoverModule.Breathing) {
            // These two modules get the whole list plus the index, and the 2 passed here equals
            // the grid's column count; selectedIds and palette are not used in this branch.
            itemsIndexed(list, key = { _, item -> item.id }) { index, _ ->
                IOSGridIndexedItem(list, index, 2, 6.dp, playing, onCardClick)
            }
        } else {
            items(list, key = { it.id }) { card ->
                IOSGridItem(module, card, selectedIds, playing, onCardClick, palette)
            }
        }
    }
}
