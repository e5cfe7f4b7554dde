/*
 * One-shot actions the route performs for its view model: login redirect, meditation or story
 * detail by id, or a toast.
 */
package com.jalvirix.rumian.feature.history

sealed interface PlayHistoryUiEffect {
    data object NavigateToLogin : PlayHistoryUiEffect
    data class NavigateToMeditationDetail(val meditationId: Long) : PlayHistoryUiEffect
    data class NavigateToStoryDetail(val storyId: Long) : PlayHistoryUiEffect
    data class ShowToast(val message: String) : PlayHistoryUiEffect
}
