/*
 * Breaks ties left by another comparator by ordering combination sounds by id from largest to
 * smallest.
 */
package com.jalvirix.rumian.feature.player

import com.jalvirix.rumian.core.database.entity.CombinationSoundEntity

internal class MixCategoryIdDescendingComparator<T>(
    private val previous: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val base = previous.compare(a, b)
        if (base != 0) return base
        // The arguments are swapped so larger ids come first, e.g. ids 7 and 3 put 7 first.
        return compareValues((b as CombinationSoundEntity).id, (a as CombinationSoundEntity).id)
    }
}
