package com.jalvirix.rumian.feature.player

import androidx.lifecycle.ViewModel

class PlayerViewModel(
) : ViewModel() {

    /**
     * Tracks with the same sound, volume and speed are equal.
     */
    internal data class RecipeTrack(
        val soundId: Long,
        val volume: Int,
        val speed: Float
    )

    private data class PlaylistTarget(
        val itemType: Int,
        val itemId: Long
    )

    /**
     * Equality also compares contentType, so a null and a set value are different targets.
     */
    private data class FavoriteTarget(
        val targetType: Int,
        val targetId: Long,
        val contentType: Int?
    )

}
