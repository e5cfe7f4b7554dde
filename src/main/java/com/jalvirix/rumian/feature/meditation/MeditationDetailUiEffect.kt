/*
 * One-shot events for the meditation detail screen: show a toast, open the player by type and id,
 * or go to login.
 */
package com.jalvirix.rumian.feature.meditation

sealed interface MeditationDetailUiEffect {
    data class ShowToast(val message: String) : MeditationDetailUiEffect
    data class NavigateToPlayer(val type: String, val id: Long) : MeditationDetailUiEffect
    data object NavigateToLogin : MeditationDetailUiEffect
}
