/*
 * Defines the one-off events the story detail screen can emit: toast text, a player route by type
 * and id, or login.
 */
package com.jalvirix.rumian.feature.story

sealed interface StoryDetailUiEffect {
    data class ShowToast(val message: String) : StoryDetailUiEffect
    // 播放器路由
    data class NavigateToPlayer(val type: String, val id: Long) : StoryDetailUiEffect
    data object NavigateToLogin : StoryDetailUiEffect
}
