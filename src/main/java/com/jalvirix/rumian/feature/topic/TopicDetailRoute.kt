/*
 * Wires the topic detail view model to the screen, toasts and navigation. It reads UI state and
 * the pending selected item in a lifecycle-aware way, handles one-off effects by showing a toast
 * or opening the player, and passes retry and item-click handlers to the screen.
 */
package com.jalvirix.rumian.feature.topic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.jalvirix.rumian.app.navigation.AppRoute
import com.jalvirix.rumian.app.navigation.navigateSingleTop
import com.jalvirix.rumian.app.navigation.navigateToRecommendedContent
import com.jalvirix.rumian.core.ui.components.LocalToastController
import kotlinx.coroutines.flow.collectLatest

@Composable
fun TopicDetailRoute(
  navController: NavHostController,
  onBack: () -> Unit,
  viewModel: TopicDetailViewModel = hiltViewModel(),
) {
  val uiState by viewModel.uiState.collectAsStateWithLifecycle()
  val selectedItem by viewModel.selectedItem.collectAsStateWithLifecycle()
  val toastController = LocalToastController.current

  // Keyed on Unit, so effect collection starts once when this route enters composition and is not
  // restarted by recomposition; collectLatest cancels handling of an earlier effect if a newer one
  // arrives first.
  LaunchedEffect(Unit) {
    viewModel.effect.collectLatest { effect ->
      when (effect) {
        is TopicDetailUiEffect.ShowToast -> toastController.show(effect.message)
        is TopicDetailUiEffect.NavigateToPlayer ->
          navController.navigateSingleTop(
            AppRoute.Player.createRoute(
              type = effect.type,
              id = effect.id,
            )
          )
      }
    }
  }

  LaunchedEffect(selectedItem) {
    // The effect reruns whenever selectedItem changes; null means nothing is pending, so it
    // returns without navigating.
    val selected = selectedItem ?: return@LaunchedEffect
    navController.navigateToRecommendedContent(
      contentType = selected.contentType,
      contentId = selected.contentId,
      parentContentType = selected.parentContentType,
    )
    // Called only after navigation has been requested, so the view model learns the selection has
    // been handled.
    viewModel.consumeSelectedItem()
  }

  TopicDetailScreen(
    uiState = uiState,
    onBack = onBack,
    onRetry = viewModel::retry,
    onItemClick = viewModel::onItemClick,
  )
}
