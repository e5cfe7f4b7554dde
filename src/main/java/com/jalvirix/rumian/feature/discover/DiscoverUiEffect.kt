/*
 * Closed set of one-off effects: show a toast message or open the player.
 */
package com.jalvirix.rumian.feature.discover

sealed interface DiscoverUiEffect {
    data class ShowToast(val message: String) : DiscoverUiEffect

    /** 跳转播放器。 */
    data class NavigateToPlayer(val type: String, val id: Long) : DiscoverUiEffect
}
