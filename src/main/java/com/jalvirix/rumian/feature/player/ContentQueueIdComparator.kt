/*
 * Adds a final tie-breaker after another comparator, ordering the audio entities it calls equal by
 * ascending id.
 */
package com.jalvirix.rumian.feature.player

import com.jalvirix.rumian.core.database.entity.AudioEntity

internal class ContentQueueIdComparator<T>(
    private val previous: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val base = previous.compare(a, b)
        if (base != 0) return base
        return compareValues((a as AudioEntity).id, (b as AudioEntity).id)
    }
}
