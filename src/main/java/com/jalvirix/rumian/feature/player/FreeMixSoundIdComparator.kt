/*
 * Orders recipe tracks by ascending sound id, and elements of any other type fail the cast.
 */
package com.jalvirix.rumian.feature.player

internal class FreeMixSoundIdComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as PlayerViewModel.RecipeTrack).soundId, (b as PlayerViewModel.RecipeTrack).soundId)
}
