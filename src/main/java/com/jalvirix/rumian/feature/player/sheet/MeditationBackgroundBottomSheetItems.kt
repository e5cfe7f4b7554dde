/*
 * Turns per-item lazy-grid callbacks into index-based ones, where each returned lambda reads items
 * at the given index and passes that element to the wrapped function, so every index must fall
 * within the list the lambda captured.
 */
package com.jalvirix.rumian.feature.player.sheet

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.runtime.Composable
import com.jalvirix.rumian.feature.player.MeditationBackgroundSoundUi

/**
 * Returns null for any item it is given.
 */
private val nullForItem: (Any?) -> Any? = { null }

private fun keyAt(key: (Any) -> Any, items: List<Any>): (Int) -> Any = {
    key(items[it])
}

private fun spanAt(
    span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    items: List<Any>,
): (LazyGridItemSpanScope, Int) -> GridItemSpan = { scope, index -> span(scope, items[index]) }

private fun contentTypeAt(contentType: (Any) -> Any?, items: List<Any>): (Int) -> Any? =
    { contentType(items[it]) }

/**
 * A card counts as selected only when its id equals selectedSoundId, so a null selection
 * highlights no card, and every card is disabled while loading is true.
 */
private fun soundItemContent(
    items: List<MeditationBackgroundSoundUi>,
    selectedSoundId: Long?,
    loading: Boolean,
    onSelect: (Long) -> Unit,
): @Composable LazyGridItemScope.(Int) -> Unit = {
    val item = items[it]
    BackgroundSoundCard(
        title = item.displayName,
        imageRef = item.imageRef,
        selected = selectedSoundId == item.id,
        enabled = !loading,
        onClick = { onSelect(item.id) },
    )
}
