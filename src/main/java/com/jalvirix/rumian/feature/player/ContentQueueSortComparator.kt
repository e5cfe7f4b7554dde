/*
 * Orders audio entities by ascending sort value, and a null sort counts as Int.MAX_VALUE, so
 * unsorted entries go last.
 */
package com.jalvirix.rumian.feature.player

import com.jalvirix.rumian.core.database.entity.AudioEntity

internal class ContentQueueSortComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (a as AudioEntity).sort ?: Int.MAX_VALUE,
        (b as AudioEntity).sort ?: Int.MAX_VALUE,
    )
}
