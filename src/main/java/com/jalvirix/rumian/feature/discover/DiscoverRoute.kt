package com.jalvirix.rumian.feature.discover

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.jalvirix.rumian.app.navigation.AppRoute
import com.jalvirix.rumian.app.navigation.navigateSingleTop
import com.jalvirix.rumian.core.ui.components.LocalToastController
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import kotlinx.coroutines.flow.collectLatest

/**
 * Route-level entry point that links DiscoverViewModel to navigation and toasts: it forwards
 * screen events to the view model, turns its one-off effects into navigation or toasts, and
 * handles item clicks for three modules itself.
 */
@Composable
fun DiscoverRoute(
    navController: NavHostController,
    initialTab: String? = null,
    viewModel: DiscoverViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val toastController = LocalToastController.current
    val tokens = LocalSleepTokens.current

    // Keyed on the surface colour, so the bar state is rebuilt only when the theme's surface0
    // changes, not on every recomposition.
    val systemBarState = remember(tokens.surface0) {
        SystemBarState.default(tokens.surface0)
    }
    RememberSystemBarStyle(systemBarState)

    // Keyed on Unit, so this runs once each time the route enters composition; OnEnter and any tab
    // selection must come before the effect collection, because collectLatest suspends until the
    // composable leaves and nothing after it would run.
    LaunchedEffect(Unit) {
        viewModel.onEvent(DiscoverUiEvent.OnEnter)

        // Select the primary tab requested by the caller, if it is recognised.
        initialTab?.trim()?.lowercase()?.let { key ->
            val tab = when (key) {
                "meditation" -> DiscoverPrimaryTab.Meditation
                "breathing" -> DiscoverPrimaryTab.Breathing
                "story" -> DiscoverPrimaryTab.Story
                else -> null
            }
            // Unknown keys map to null and send no event, so the view model keeps its own tab; for
            // example " Story " trims and lowercases to "story" and selects Story.
            if (tab != null) {
                viewModel.onEvent(DiscoverUiEvent.SelectPrimaryTab(tab))
            }
        }

        // A new effect cancels any unfinished handling of the previous one; effects are handled
        // here rather than held in uiState, so they fire once and are not replayed on
        // recomposition.
        viewModel.effect.collectLatest { effect ->
            when (effect) {
                is DiscoverUiEffect.ShowToast -> toastController.show(effect.message)
                is DiscoverUiEffect.NavigateToPlayer -> {
                    navController.navigateSingleTop(
                        AppRoute.Player.createRoute(
                            effect.type,
                            effect.id
                        )
                    )
                }
            }
        }
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        DiscoverScreen(
            state = uiState,
            onSearchClick = {
                navController.navigateSingleTop(AppRoute.Search.route)
            },
            onEvent = { event ->
                when {
                    // These click branches are consumed here; the view model never sees a
                    // ClickItem for Meditation, Breathing or Story.
                    event is DiscoverUiEvent.ClickItem &&
                        event.module == DiscoverModule.Meditation -> {
                        // Discover item ids are offset per module; strip the offset to get the detail id.
                        val meditationId = event.itemId - 3_000_000L
                        // For example, itemId 3_000_005 navigates to meditation detail 5.
                        navController.navigateSingleTop(AppRoute.MeditationDetail.createRoute(meditationId))
                    }

                    event is DiscoverUiEvent.ClickItem &&
                        event.module == DiscoverModule.Breathing -> {
                        // A null or blank routeKey does nothing at all: no navigation and no
                        // forwarding to the view model.
                        val scriptId = event.routeKey?.trim().orEmpty()
                        if (scriptId.isNotBlank()) {
                            navController.navigateSingleTop(AppRoute.BreathingSetup.createRoute(scriptId))
                        }
                    }

                    event is DiscoverUiEvent.ClickItem &&
                        event.module == DiscoverModule.Story -> {
                        // Same offset scheme as meditation: itemId 4_000_012 opens story detail
                        // 12.
                        val storyId = event.itemId - 4_000_000L
                        navController.navigateSingleTop(AppRoute.StoryDetail.createRoute(storyId))
                    }

                    else -> viewModel.onEvent(event)
                }
            }
        )
    }
}
