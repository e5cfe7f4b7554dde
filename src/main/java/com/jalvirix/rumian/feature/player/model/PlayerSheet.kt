/*
 * Lists the player's sheet states as singleton objects, so an exhaustive when over them needs no
 * else branch.
 */
package com.jalvirix.rumian.feature.player.model

sealed interface PlayerSheet {
    data object None : PlayerSheet
    data object Queue : PlayerSheet
    data object Volume : PlayerSheet
    data object Timer : PlayerSheet
    data object More : PlayerSheet
    data object SaveCombination : PlayerSheet
    data object CreatePlaylist : PlayerSheet
    data object AddToPlaylist : PlayerSheet
    data object MeditationBackground : PlayerSheet
}
