/*
 * Turns a ritual step number into navigation. When the composable first runs, or when stepIndex or
 * the view model changes, the effect asks the view model for that step's action and calls the
 * matching callback: timer, breathing, or finish. The screen itself only draws a full-screen dark
 * background, and the system bars use the same color.
 */
package com.jalvirix.rumian.feature.sleep.ritual

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState

/**
 * The system bar style and the Box background both use this one color, so the bars match the
 * screen.
 */
private val RitualFlowBg = Color(0xFF111722)

@Composable
fun SleepRitualFlowRoute(
    stepIndex: Int,
    onOpenTimer: (Int) -> Unit,
    onOpenBreathing: (patternId: String, durationMinutes: Int, stepIndex: Int, nextStepIndex: Int) -> Unit,
    onFinish: () -> Unit,
    viewModel: SleepRitualFlowViewModel = hiltViewModel()
) {
    // Keep the latest callbacks so the effect only restarts when the step or view model changes.
    val latestOnOpenTimer by rememberUpdatedState(onOpenTimer)
    val latestOnOpenBreathing by rememberUpdatedState(onOpenBreathing)
    val latestOnFinish by rememberUpdatedState(onFinish)

    RememberSystemBarStyle(SystemBarState.default(RitualFlowBg))

    // These keys make the lookup run once per step. Navigating to the same stepIndex again does
    // not repeat the callback unless the view model instance changes.
    LaunchedEffect(stepIndex, viewModel) {
        when (val action = viewModel.buildAction(stepIndex)) {
            is SleepRitualNextAction.OpenTimer -> latestOnOpenTimer(action.stepIndex)
            is SleepRitualNextAction.OpenBreathing -> latestOnOpenBreathing(
                action.patternId,
                action.durationMinutes,
                action.stepIndex,
                action.nextStepIndex
            )
            // The view model returns Finish whenever the step index is past the end of the
            // selected list, including when the list is empty.
            SleepRitualNextAction.Finish -> latestOnFinish()
        }
    }

    Box(
        modifier = androidx.compose.ui.Modifier
            .fillMaxSize()
            .background(RitualFlowBg)
    )
}
