/*
 * One-shot actions the favorites route carries out: going to login, showing a toast, or opening a
 * meditation or story detail by id.
 */
package com.jalvirix.rumian.feature.favorite

sealed interface FavoriteUiEffect {
    data object NavigateToLogin : FavoriteUiEffect

    data class ShowToast(
        val message: String
    ) : FavoriteUiEffect

    data class NavigateToMeditationDetail(
        val meditationId: Long
    ) : FavoriteUiEffect

    data class NavigateToStoryDetail(
        val storyId: Long
    ) : FavoriteUiEffect
}
