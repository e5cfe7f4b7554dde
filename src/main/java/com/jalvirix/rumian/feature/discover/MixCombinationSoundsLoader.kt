/*
 * Forwards a category's loaded combination sounds, unchanged, to applyMixCombinationSounds from a
 * suspending context.
 */
package com.jalvirix.rumian.feature.discover

import com.jalvirix.rumian.core.database.entity.CombinationSoundEntity

private suspend fun DiscoverViewModel.onMixCombinationSoundsLoaded(
    categoryId: Int,
    list: List<CombinationSoundEntity>,
) {
    applyMixCombinationSounds(categoryId, list)
}
