/*
 * Connects the sleep assistant screen to navigation. Entry and most UI events go to the view
 * model, and the view model's one-shot effects become navigation or toasts. In select mode, item
 * clicks are caught here, and the chosen item is returned to the previous back stack entry instead
 * of opening detail. Results travel through the previous entry's savedStateHandle under the string
 * keys declared below, so the receiving screen must read the same keys. The reopen-picker flag is
 * set both on back and on selection, so the previous screen sees it either way.
 */
package com.jalvirix.rumian.feature.sleep.assistant

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.jalvirix.rumian.app.navigation.AppRoute
import com.jalvirix.rumian.app.navigation.navigateSingleTop
import com.jalvirix.rumian.app.navigation.navigateToLoginRequired
import com.jalvirix.rumian.core.ui.components.LocalToastController
import com.jalvirix.rumian.feature.home.SleepAssistantSelectionUi
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import kotlinx.coroutines.flow.collectLatest

/**
 * These keys are the contract with whichever screen reads the previous entry's savedStateHandle;
 * renaming one here without changing the reader silently drops that value.
 */
private const val KEY_SLEEP_ASSISTANT_REOPEN_PICKER = "sleep_assistant_reopen_picker"
private const val KEY_SLEEP_ASSISTANT_RECOMMEND_ID = "sleep_assistant_recommend_id"
private const val KEY_SLEEP_ASSISTANT_TITLE = "sleep_assistant_title"
private const val KEY_SLEEP_ASSISTANT_SUBTITLE = "sleep_assistant_subtitle"
private const val KEY_SLEEP_ASSISTANT_TARGET_TYPE = "sleep_assistant_target_type"
private const val KEY_SLEEP_ASSISTANT_CONTENT_ID = "sleep_assistant_content_id"
private const val KEY_SLEEP_ASSISTANT_COVER = "sleep_assistant_cover"
private const val KEY_SLEEP_ASSISTANT_COVER_RESOURCE_TYPE = "sleep_assistant_cover_resource_type"
private const val KEY_SLEEP_ASSISTANT_COVER_RESOURCE_ID = "sleep_assistant_cover_resource_id"
private const val KEY_SLEEP_ASSISTANT_COVER_VERSION = "sleep_assistant_cover_version"
private const val KEY_SLEEP_ASSISTANT_AUDIO_URL = "sleep_assistant_audio_url"
private const val KEY_SLEEP_ASSISTANT_KIND = "sleep_assistant_kind"
private const val KEY_SLEEP_ASSISTANT_BIZ_SCENE = "sleep_assistant_biz_scene"

@Composable
fun SleepAssistantRoute(
    navController: NavHostController,
    selectMode: Boolean,
    mode: SleepLaunchMode,
    viewModel: SleepAssistantViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // rememberUpdatedState lets the long-lived effect collector below use the latest controller
    // after recomposition without restarting the collection.
    val currentNavController by rememberUpdatedState(navController)
    val toastController = LocalToastController.current

    // Keyed on mode, so OnEnter is sent on first composition and again whenever mode changes, but
    // not on every recomposition.
    LaunchedEffect(mode) {
        viewModel.onEvent(SleepAssistantUiEvent.OnEnter(mode))
    }

    // Keyed on Unit, this collector lives as long as the route stays composed; collectLatest
    // cancels an unfinished handler when a newer effect arrives.
    LaunchedEffect(Unit) {
        viewModel.effect.collectLatest { effect ->
            when (effect) {
                SleepAssistantUiEffect.NavigateToLogin -> {
                    // The login-required navigation receives this screen's own route, rebuilt from
                    // the current selectMode and mode.
                    currentNavController.navigateToLoginRequired(
                        AppRoute.SleepAssistant.createRoute(
                            selectMode = selectMode,
                            mode = mode,
                        ),
                    )
                }

                is SleepAssistantUiEffect.NavigateToMeditationDetail -> {
                    currentNavController.navigateSingleTop(
                        AppRoute.MeditationDetail.createRoute(effect.meditationId),
                    )
                }

                is SleepAssistantUiEffect.NavigateToStoryDetail -> {
                    currentNavController.navigateSingleTop(
                        AppRoute.StoryDetail.createRoute(effect.storyId),
                    )
                }

                is SleepAssistantUiEffect.ShowToast -> {
                    toastController.show(effect.message)
                }
            }
        }
    }

    SleepAssistantScreen(
        state = uiState,
        onBackClick = {
            if (selectMode) {
                // Backing out in select mode still sets the reopen flag on the previous entry but
                // writes no selection keys.
                currentNavController.previousBackStackEntry
                    ?.savedStateHandle
                    ?.set(KEY_SLEEP_ASSISTANT_REOPEN_PICKER, true)
            }
            currentNavController.popBackStack()
        },
        onEvent = { event ->
            when (event) {
                is SleepAssistantUiEvent.ClickRecommendItem -> {
                    // The lookup can miss and yield null; saveSelectionAndPop then falls back to
                    // the clicked item's title and subtitle, with a null subTitle becoming an
                    // empty string.
                    val selection = uiState.selectionMap[event.item.assistantStableKey()]
                    if (selectMode) {
                        currentNavController.saveSelectionAndPop(
                            selection = selection,
                            fallbackTitle = event.item.title,
                            fallbackSubtitle = event.item.subTitle.orEmpty(),
                        )
                    } else {
                        viewModel.onEvent(event)
                    }
                }

                is SleepAssistantUiEvent.ClickRecommendMore -> {
                    // Recommend-more always uses the fixed "HOME_TOPIC" scene and an empty
                    // subtitle, whatever section was clicked, and never reaches the view model.
                    currentNavController.navigateSingleTop(
                        AppRoute.RecommendMore.createRoute(
                            bizScene = "HOME_TOPIC",
                            sectionCode = event.section.sectionCode,
                            sectionTitle = event.section.sectionTitle,
                            sectionSubTitle = "",
                        ),
                    )
                }

                is SleepAssistantUiEvent.ClickListItem -> {
                    // List items are looked up by stableKey, whereas recommend items use
                    // assistantStableKey(); both must match the keys under which selectionMap was
                    // built, or every click falls back to title and subtitle only.
                    val selection = uiState.selectionMap[event.item.stableKey]
                    if (selectMode) {
                        currentNavController.saveSelectionAndPop(
                            selection = selection,
                            fallbackTitle = event.item.title,
                            fallbackSubtitle = event.item.subtitle,
                        )
                    } else {
                        viewModel.onEvent(event)
                    }
                }

                // Search navigates directly without the view model; every event not matched above
                // goes to the view model through the else branch.
                SleepAssistantUiEvent.OnSearchClick -> {
                    currentNavController.navigateSingleTop(AppRoute.Search.route)
                }

                else -> viewModel.onEvent(event)
            }
        },
    )
}

// Hands the picked item back to the previous screen and closes this one.
private fun NavHostController.saveSelectionAndPop(
    selection: SleepAssistantSelectionUi?,
    fallbackTitle: String,
    fallbackSubtitle: String,
) {
    // With no previous entry nothing is written, but the pop below still runs. With a null
    // selection, every key except the reopen flag, title and subtitle is set to null, and title
    // becomes fallbackTitle. assistantKind is stored by its enum name, so the reader must map the
    // string back.
    previousBackStackEntry?.savedStateHandle?.apply {
        set(KEY_SLEEP_ASSISTANT_REOPEN_PICKER, true)
        set(KEY_SLEEP_ASSISTANT_RECOMMEND_ID, selection?.recommendId)
        set(KEY_SLEEP_ASSISTANT_TITLE, selection?.title ?: fallbackTitle)
        set(KEY_SLEEP_ASSISTANT_SUBTITLE, selection?.subtitle ?: fallbackSubtitle)
        set(KEY_SLEEP_ASSISTANT_TARGET_TYPE, selection?.recommendTargetType)
        set(KEY_SLEEP_ASSISTANT_CONTENT_ID, selection?.recommendContentId)
        set(KEY_SLEEP_ASSISTANT_COVER, selection?.cover)
        set(KEY_SLEEP_ASSISTANT_COVER_RESOURCE_TYPE, selection?.coverResourceType)
        set(KEY_SLEEP_ASSISTANT_COVER_RESOURCE_ID, selection?.coverResourceId)
        set(KEY_SLEEP_ASSISTANT_COVER_VERSION, selection?.coverVersion)
        set(KEY_SLEEP_ASSISTANT_AUDIO_URL, selection?.audioUrl)
        set(KEY_SLEEP_ASSISTANT_KIND, selection?.assistantKind?.name)
        set(KEY_SLEEP_ASSISTANT_BIZ_SCENE, selection?.bizScene)
    }
    // Popping only after all values are written means they are already in the handle when the
    // previous entry resumes.
    popBackStack()
}
