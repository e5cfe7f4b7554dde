/*
 * Wires the more-recommendations screen to its Hilt view model: it collects UI state in a
 * lifecycle-aware way and opens a tapped item by its content type, id and parent type.
 */
package com.jalvirix.rumian.feature.recommendation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.jalvirix.rumian.app.navigation.navigateToRecommendedContent
import com.jalvirix.rumian.feature.home.HomeRecommendItemUi

@Composable
fun RecommendMoreRoute(
    navController: NavHostController,
    onBack: () -> Unit,
    model: RecommendMoreViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    // Remembered per model, so the retry reference stays the same object across recompositions
    // instead of a new bound reference each time.
    val retry = remember(model) { model::retry }

    // Rebuilt only when navController changes, so the click callback is not recreated on each
    // state update.
    val onItemClick: (HomeRecommendItemUi) -> Unit = remember(navController) {
        { item: HomeRecommendItemUi ->
            navController.navigateToRecommendedContent(
                item.contentType,
                item.contentId,
                item.parentContentType,
            )
        }
    }

    RecommendMoreScreen(
        state,
        onBack,
        retry,
        onItemClick,
    )
}
