/*
 * Orders combination sounds by ascending sort value, and maps a null sort to Int.MAX_VALUE so
 * entries without one come after all others.
 */
package com.jalvirix.rumian.feature.player

import com.jalvirix.rumian.core.database.entity.CombinationSoundEntity

internal class MixCategorySortComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (a as CombinationSoundEntity).sort ?: Int.MAX_VALUE,
        (b as CombinationSoundEntity).sort ?: Int.MAX_VALUE,
    )
}
