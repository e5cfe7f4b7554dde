package com.jalvirix.rumian.feature.player

/**
 * One-shot actions from the view model's effect flow, each handled by a branch in PlayerRoute.
 */
sealed interface PlayerUiEffect {
    data object NavigateToLogin : PlayerUiEffect

    data class ShowToast(
        val message: String
    ) : PlayerUiEffect
}
