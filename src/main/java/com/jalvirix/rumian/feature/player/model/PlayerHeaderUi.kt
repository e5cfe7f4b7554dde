/*
 * Bundles the player header's texts and whether they render white.
 */
package com.jalvirix.rumian.feature.player.model

data class PlayerHeaderUi(
    val title: String,
    val subtitle: String,
    val useWhiteColor: Boolean,
)
