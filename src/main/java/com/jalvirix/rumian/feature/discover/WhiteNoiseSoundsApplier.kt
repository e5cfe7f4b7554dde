/*
 * Thin extension that passes one category's white-noise rows from the database to the view model,
 * with both arguments unchanged.
 */
package com.jalvirix.rumian.feature.discover

import com.jalvirix.rumian.core.database.entity.SoundEntity

/**
 * 把数据库中某分类的白噪音列表交给 `applyWhiteNoiseSounds`。
 */

internal fun DiscoverViewModel.applyWhiteNoiseSoundsResult(
    categoryId: Int,
    sounds: List<SoundEntity>,
) {
    applyWhiteNoiseSounds(categoryId, sounds)
}
