/*
 * Adds a tie-breaker after another comparator, ordering the audio entities it calls equal by
 * ascending chapter number.
 */
package com.jalvirix.rumian.feature.player

import com.jalvirix.rumian.core.database.entity.AudioEntity

internal class ContentQueueChapterComparator<T>(
    private val previous: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val base = previous.compare(a, b)
        if (base != 0) return base
        // Both elements must be AudioEntity, or the cast throws a ClassCastException.
        return compareValues((a as AudioEntity).chapterNo, (b as AudioEntity).chapterNo)
    }
}
