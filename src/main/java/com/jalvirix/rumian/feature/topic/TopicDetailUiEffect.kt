/*
 * One-off events the route handles: showing a toast or opening the player.
 */
package com.jalvirix.rumian.feature.topic

sealed interface TopicDetailUiEffect {
  data class ShowToast(val message: String) : TopicDetailUiEffect

  data class NavigateToPlayer(
    val type: String,
    val id: Long,
  ) : TopicDetailUiEffect
}
