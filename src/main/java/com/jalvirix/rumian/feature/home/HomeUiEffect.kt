/*
 * One-off effects of the home screen: a toast, or opening the player.
 */
package com.jalvirix.rumian.feature.home

sealed interface HomeUiEffect {
    data class ShowToast(val message: String) : HomeUiEffect

    data class NavigateToPlayer(val type: String, val id: Long) : HomeUiEffect
}
