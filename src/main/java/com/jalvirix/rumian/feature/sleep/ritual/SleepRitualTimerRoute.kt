/*
 * Runs one timed ritual step whose position in the run is `stepIndex`. When the step starts, the
 * view model is told and, for a new step only, a cue sound plays. Two effects react to state: one
 * calls `onFinish` once an index has no item and is marked completed. The back gesture and the
 * top-bar arrow both skip the step before leaving. The bottom button's label depends on whether
 * time is up and whether this is the last step. Its click asks the view model for a
 * `SleepRitualNextAction` and routes it to the timer, breathing or finish callback.
 */
package com.jalvirix.rumian.feature.sleep.ritual

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalvirix.rumian.core.ui.components.SleepPageTopBar
import com.jalvirix.rumian.core.ui.components.SleepPrimaryButton
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.feature.breathing.formatBreathingClock
import com.jalvirix.rumian.feature.sleep.SleepImmersiveColors

/**
 * This is both the page background and the text colour of the white button at the bottom.
 */
private val RitualTimerBg = SleepImmersiveColors.IntroBackground

/**
 * Counts one timer step down and records it. Next (or finish) ends the step, complete when the
 * time has run out and skipped otherwise, and opens whatever comes after it.
 */
@Composable
fun SleepRitualTimerRoute(
    stepIndex: Int,
    onBack: () -> Unit,
    onNavigateToRitualTimer: (Int) -> Unit,
    onNavigateToBreathing: (patternId: String, durationMinutes: Int, stepIndex: Int, nextStepIndex: Int) -> Unit,
    onFinish: () -> Unit,
    viewModel: SleepRitualTimerViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Wrapping `onFinish` lets the effect below call the newest callback without restarting when
    // the caller passes a new lambda.
    val latestOnFinish by rememberUpdatedState(onFinish)

    // The effect reruns when `stepIndex` changes, so moving to another step calls `start` again.
    LaunchedEffect(stepIndex, viewModel) {
        // start() answers true only for a new step, so the cue plays once per step.
        if (viewModel.start(stepIndex)) {
            SleepRitualCuePlayer.playStepStart(context)
        }
    }
    // An index past the selection has no item: the ritual is over.
    LaunchedEffect(state.item, state.completed) {
        if (state.item == null && state.completed) latestOnFinish()
    }

    // The skip is recorded before navigating back, so leaving mid-step still records the step.
    // Both the back gesture and the top-bar arrow use this.
    fun leave() {
        viewModel.skipCurrentStep()
        onBack()
    }
    BackHandler { leave() }

    RememberSystemBarStyle(SystemBarState.default(RitualTimerBg))

    // Without an item, nothing more is drawn. The effects, the back handler and the system bar
    // style above are still in place, so back still works and the finish check can still fire.
    val item = state.item ?: return
    // For example, with three steps, index 2 is last. Any index at or past the final one also
    // counts as last.
    val isLastStep = state.stepIndex >= state.totalCount - 1
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RitualTimerBg)
            .navigationBarsPadding(),
    ) {
        // The title shows a 1-based position, so index 1 of 3 reads "2/3".
        SleepPageTopBar(
            title = "睡前仪式 ${state.stepIndex + 1}/${state.totalCount}",
            onBack = ::leave,
            contentColor = SleepImmersiveColors.TextStrong,
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The image is shown only when the item has a timer image. Without one, the title
            // moves to the top of the scroll area.
            item.timerImageRes?.let { imageRes ->
                Image(
                    painter = painterResource(imageRes),
                    contentDescription = item.title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.2f)
                        .clip(RoundedCornerShape(20.dp)),
                    contentScale = ContentScale.Crop,
                )
            }
            Spacer(Modifier.height(24.dp))
            Text(
                text = item.title,
                color = SleepImmersiveColors.TextStrong,
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold),
            )
            Spacer(Modifier.height(12.dp))
            Box(contentAlignment = Alignment.Center) {
                // The remaining seconds come from state, so the clock redraws on each state
                // update.
                Text(
                    text = formatBreathingClock(state.remainingSeconds),
                    color = SleepImmersiveColors.TextStrong,
                    fontSize = 44.sp,
                    fontWeight = FontWeight.Light,
                )
            }
            Spacer(Modifier.height(12.dp))
            // Progress is passed as a lambda, so the indicator reads `state.progress` whenever it
            // draws.
            LinearProgressIndicator(
                progress = { state.progress },
                modifier = Modifier.fillMaxWidth(),
                color = SleepImmersiveColors.ProgressFill,
                trackColor = SleepImmersiveColors.ProgressTrack,
            )
            Spacer(Modifier.height(24.dp))
            Text(
                text = item.description,
                color = SleepImmersiveColors.TextWeak,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Start,
            )
            Spacer(Modifier.height(24.dp))
        }
        // While time remains the button reads as skip. Once completed, the last step shows the
        // finish-ritual label and every other step shows next.
        SleepPrimaryButton(
            text = when {
                !state.completed -> "跳过"
                isLastStep -> "完成仪式"
                else -> "下一步"
            },
            onClick = {
                when (val action = viewModel.skipOrNext()) {
                    is SleepRitualNextAction.OpenTimer -> onNavigateToRitualTimer(action.stepIndex)
                    is SleepRitualNextAction.OpenBreathing -> onNavigateToBreathing(
                        action.patternId,
                        action.durationMinutes,
                        action.stepIndex,
                        action.nextStepIndex,
                    )
                    // This finish is taken from the button's action directly. The effect above
                    // covers the other path, where state reaches no item while completed.
                    SleepRitualNextAction.Finish -> onFinish()
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            containerColor = Color.White,
            contentColor = RitualTimerBg,
        )
    }
}
