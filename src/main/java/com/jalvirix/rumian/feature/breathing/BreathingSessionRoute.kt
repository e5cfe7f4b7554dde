/*
 * Runs one breathing session screen: a preparation countdown, then the view model's session, with
 * the ball scale, orb alpha, background loop, and voice and haptic cues all driven from the view
 * model's UI state. A keyed LaunchedEffect resets everything and counts down before calling
 * viewModel.start and setting practiceStarted, and that flag gates every other effect. Phase cues
 * flow from UiStateCueFlow into PhaseCueCollector, which also fires ritual completion;
 * completionDispatched is shared with dispatchRitualCompletionOnce so the callback runs at most
 * once per session. Each exit path silences feedback through stopSessionFeedback before
 * navigating, while disposables release the players and restore keepScreenOn.
 */
package com.jalvirix.rumian.feature.breathing

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualCuePlayer
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Drives one breathing session. A non-null onCompleted marks a ritual step, and a ritual step can
 * only show the finish-ritual hint when canCompleteRitualStep (its last step) is also true.
 */
@Composable
fun BreathingSessionRoute(
    patternId: String,
    durationMinutes: Int,
    ritualStepIndex: Int = -1,
    onBack: () -> Unit,
    onCompleted: (() -> Unit)? = null,
    canCompleteRitualStep: Boolean = false,
    viewModel: BreathingSessionViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val currentOnBack by rememberUpdatedState(onBack)
    // Kept as a State rather than delegated because PhaseCueCollector reads its value later, so a
    // newer callback from recomposition is used without restarting collection.
    val currentOnCompleted = rememberUpdatedState(onCompleted)
    val isRitualSession = onCompleted != null
    val routeCanCompleteRitualStep = isRitualSession && canCompleteRitualStep
    val context = LocalContext.current
    val view = LocalView.current
    // Remembered without keys, so these players survive session restarts and are released only by
    // PlayersDisposable.
    val breathingAudioPlayer = remember { BreathingAudioPlayer(context) }
    val breathingHapticPlayer = remember { BreathingHapticPlayer(context.applicationContext) }
    val backgroundAudioPlayer = remember { BreathingBackgroundAudioPlayer(context) }
    val scale = remember { Animatable(BREATHING_BALL_MIN_SCALE) }
    val effectAlpha = remember { Animatable(0f) }
    // Keyed on pattern and duration so a new session gets fresh countdown, start and completion
    // flags; the launch effect below also resets them because it additionally restarts on
    // ritualStepIndex.
    var preparationSeconds by remember(patternId, durationMinutes) { mutableStateOf(PREPARATION_SECONDS) }
    val practiceStarted = remember(patternId, durationMinutes) { mutableStateOf(false) }
    val completionDispatched = remember(patternId, durationMinutes) { mutableStateOf(false) }

    // Keyed on Unit, so players are released only when the route leaves composition, not when a
    // session restarts.
    DisposableEffect(Unit) {
        PlayersDisposable(backgroundAudioPlayer, breathingAudioPlayer, breathingHapticPlayer)
    }
    // Captured once per view so the view's own setting is restored on dispose and this screen
    // never forces it off.
    val originalKeepScreenOn = remember(view) { view.keepScreenOn }
    // On during preparation and running practice, off once a started practice completes; for
    // example keepScreenOn true, completed true and practiceStarted false still gives true.
    val shouldKeepScreenOn = state.keepScreenOn && !(practiceStarted.value && state.completed)
    // Re-runs whenever the need changes: the old effect's dispose restores the original flag, then
    // the new one ORs the need back in.
    DisposableEffect(view, originalKeepScreenOn, shouldKeepScreenOn) {
        view.keepScreenOn = originalKeepScreenOn || shouldKeepScreenOn
        KeepScreenOnDisposable(view, originalKeepScreenOn)
    }

    // Each restart cancels the previous countdown, clears the flags, silences leftover audio and
    // haptics and snaps the visuals before counting down again.
    LaunchedEffect(patternId, durationMinutes, ritualStepIndex) {
        practiceStarted.value = false
        completionDispatched.value = false
        preparationSeconds = PREPARATION_SECONDS
        viewModel.refreshPracticeSettings()
        viewModel.stopOtherAudioForBreathing()
        if (isRitualSession) {
            SleepRitualCuePlayer.playStepStart(context)
        }
        backgroundAudioPlayer.stop()
        breathingAudioPlayer.stop()
        breathingHapticPlayer.cancel()
        scale.snapTo(BREATHING_BALL_MIN_SCALE)
        effectAlpha.snapTo(0f)
        // Shows 3, 2, 1, each for PREPARATION_STEP_MS, so practice starts about three seconds
        // after the effect begins.
        repeat(PREPARATION_SECONDS) { index ->
            preparationSeconds = PREPARATION_SECONDS - index
            delay(PREPARATION_STEP_MS)
        }
        // The orb begins partly visible; the settle effect below animates it from here to 1.
        effectAlpha.snapTo(ORB_INITIAL_EFFECT_ALPHA)
        scale.snapTo(BREATHING_BALL_MIN_SCALE)
        viewModel.start(
            patternId = patternId,
            durationMinutes = durationMinutes,
            ritualStepIndex = ritualStepIndex,
        )
        // Set only after start, so the cue, audio and scale effects begin with the new session's
        // state.
        practiceStarted.value = true
    }

    // Also keyed on guide style, so changing the style mid-session swaps the background loop.
    LaunchedEffect(practiceStarted.value, patternId, state.guideStyle, viewModel, backgroundAudioPlayer) {
        if (!practiceStarted.value) {
            backgroundAudioPlayer.stop()
            return@LaunchedEffect
        }

        val url = viewModel.getBackgroundAudioUrl(patternId, state.guideStyle)
        // Completion is read from the flow's current value rather than the captured state, and a
        // blank or null URL stops the loop instead of playing.
        if (practiceStarted.value && !viewModel.uiState.value.completed && !url.isNullOrBlank()) {
            backgroundAudioPlayer.playLoop(url)
        } else {
            backgroundAudioPlayer.stop()
        }
    }

    LaunchedEffect(practiceStarted.value) {
        if (!practiceStarted.value) {
            effectAlpha.snapTo(0f)
            return@LaunchedEffect
        }
        // Never lowers an alpha that is already above the starting value before settling.
        if (effectAlpha.value < ORB_INITIAL_EFFECT_ALPHA) {
            effectAlpha.snapTo(ORB_INITIAL_EFFECT_ALPHA)
        }
        effectAlpha.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = ORB_SETTLE_DURATION_MS, easing = FastOutSlowInEasing),
        )
    }

    // Collection lasts until practiceStarted changes or the route leaves composition; the
    // not-started branch silences all three players.
    LaunchedEffect(practiceStarted.value, viewModel, breathingAudioPlayer, breathingHapticPlayer) {
        if (!practiceStarted.value) {
            backgroundAudioPlayer.stop()
            breathingAudioPlayer.stop()
            breathingHapticPlayer.cancel()
            return@LaunchedEffect
        }

        // Maps each UI state to a cue and drops consecutive cues that compare equal, so cues
        // follow phase changes rather than every state update.
        UiStateCueFlow(viewModel.uiState)
            .distinctUntilChanged()
            .collect(
                PhaseCueCollector(
                    latestOnCompleted = currentOnCompleted,
                    viewModel = viewModel,
                    breathingAudioPlayer = breathingAudioPlayer,
                    breathingHapticPlayer = breathingHapticPlayer,
                    backgroundAudioPlayer = backgroundAudioPlayer,
                    practiceStarted = practiceStarted,
                    completionDispatched = completionDispatched,
                ),
            )
    }

    // Invokes the ritual completion callback at most once per session.
    fun dispatchRitualCompletionOnce() {
        // Returns early for a non-ritual session; the flag is shared with PhaseCueCollector, so a
        // back press and automatic completion cannot both fire the callback.
        val completionCallback = currentOnCompleted.value ?: return
        if (completionDispatched.value) return
        completionDispatched.value = true
        stopSessionFeedback(
            backgroundAudioPlayer = backgroundAudioPlayer,
            breathingAudioPlayer = breathingAudioPlayer,
            breathingHapticPlayer = breathingHapticPlayer,
        )
        completionCallback()
    }

    fun exit() {
        stopSessionFeedback(
            backgroundAudioPlayer = backgroundAudioPlayer,
            breathingAudioPlayer = breathingAudioPlayer,
            breathingHapticPlayer = breathingHapticPlayer,
        )
        // Only a started, unfinished practice is reported as ended early; leaving during
        // preparation reports nothing.
        if (practiceStarted.value && !state.completed) {
            viewModel.finishEarly()
        }
        currentOnBack()
    }

    // Hold-to-exit action: outside a ritual it goes back, ending early if still running; inside a
    // ritual it ends early if needed and then completes the step instead of going back.
    fun finishCurrentRitualBreathingStep() {
        if (currentOnCompleted.value == null) {
            if (state.completed) {
                stopSessionFeedback(
                    backgroundAudioPlayer = backgroundAudioPlayer,
                    breathingAudioPlayer = breathingAudioPlayer,
                    breathingHapticPlayer = breathingHapticPlayer,
                )
                currentOnBack()
                return
            }
            exit()
            return
        }
        stopSessionFeedback(
            backgroundAudioPlayer = backgroundAudioPlayer,
            breathingAudioPlayer = breathingAudioPlayer,
            breathingHapticPlayer = breathingHapticPlayer,
        )
        if (practiceStarted.value && !state.completed) {
            viewModel.finishEarly()
        }
        dispatchRitualCompletionOnce()
    }

    // Back on a completed ritual session completes the step, back on a completed plain session
    // just leaves, and any other back ends the session through exit.
    BackHandler {
        if (state.completed && currentOnCompleted.value != null) {
            dispatchRitualCompletionOnce()
        } else if (state.completed) {
            stopSessionFeedback(
                backgroundAudioPlayer = backgroundAudioPlayer,
                breathingAudioPlayer = breathingAudioPlayer,
                breathingHapticPlayer = breathingHapticPlayer,
            )
            currentOnBack()
        } else {
            exit()
        }
    }

    LaunchedEffect(state.voicePromptEnabled, breathingAudioPlayer) {
        // Turning the setting off mid-session cuts an in-flight prompt; turning it on waits for
        // the next phase cue.
        if (!state.voicePromptEnabled) {
            breathingAudioPlayer.stop()
        }
    }

    LaunchedEffect(state.hapticEnabled, breathingHapticPlayer) {
        // Same rule as voice prompts: disabling cancels current vibration, enabling takes effect
        // at the next cue.
        if (!state.hapticEnabled) {
            breathingHapticPlayer.cancel()
        }
    }

    val palette = BreathingVisualColors.defaultAccent
    val phase = state.phase
    val title = if (state.completed) "完成" else phaseTitle(phase)

    // finishedRounds is a key so the same step in a new round restarts the animation even when
    // index and type match.
    LaunchedEffect(
        practiceStarted.value,
        state.completed,
        phase.stepIndex,
        phase.step.type,
        phase.phaseDurationMillis,
        state.finishedRounds,
    ) {
        if (!practiceStarted.value) {
            scale.snapTo(BREATHING_BALL_MIN_SCALE)
            return@LaunchedEffect
        }
        // Once completed, the ball holds whatever scale it last reached.
        if (state.completed) return@LaunchedEffect
        // Tweens from the current scale over the whole phase; for example a 4000 ms inhale grows
        // toward 1.035 across four seconds.
        scale.animateTo(
            targetValue = targetBallScale(phase),
            animationSpec = tween(
                durationMillis = phase.phaseDurationMillis,
                easing = EaseInOutSine,
            ),
        )
    }

    RememberSystemBarStyle(SystemBarState.dynamicStatusIcons(Color.Transparent, false, false))

    // Countdown and instruction show only before practice starts, and hold-to-exit is disabled
    // until then.
    BreathingReplicaScreen(
        phaseText = title,
        timeText = formatBreathingClock(state.remainingSeconds),
        hintText = if (routeCanCompleteRitualStep) "长按结束呼吸，完成仪式" else "长按提前结束",
        breathScale = scale.value,
        modifier = Modifier.fillMaxSize(),
        accent = palette,
        visualProgress = effectAlpha.value,
        preparationCountdownText = if (!practiceStarted.value) preparationSeconds.toString() else null,
        preparationInstructionText = if (!practiceStarted.value) PREPARATION_INSTRUCTION else null,
        holdEnabled = practiceStarted.value,
        onHoldToExitConfirmed = { finishCurrentRitualBreathingStep() },
    )
}

private const val PREPARATION_INSTRUCTION = "正在准备，请放松\n将注意力集中在呼吸上"
private const val PREPARATION_SECONDS = 3
private const val PREPARATION_STEP_MS = 1000L
private const val ORB_SETTLE_DURATION_MS = 420
private const val ORB_INITIAL_EFFECT_ALPHA = 0.72f
private const val BREATHING_BALL_MIN_SCALE = 0.965f
private const val BREATHING_BALL_MAX_SCALE = 1.035f
/**
 * Pause between silencing feedback and invoking the ritual callback in PhaseCueCollector.
 */
internal const val RITUAL_COMPLETION_NAV_DELAY_MS = 350L

/**
 * Inhale and hold both target the maximum, so a hold keeps the ball expanded; both exhale types
 * contract it.
 */
private fun targetBallScale(phase: BreathingPhase): Float = when (phase.step.type) {
    BreathingStepType.INHALE,
    BreathingStepType.HOLD,
    -> BREATHING_BALL_MAX_SCALE

    BreathingStepType.EXHALE,
    BreathingStepType.MOUTH_EXHALE,
    -> BREATHING_BALL_MIN_SCALE
}

/**
 * A step label wins when it is non-blank after trimming; otherwise each step type gets a fixed
 * title.
 */
private fun phaseTitle(phase: BreathingPhase): String = phase.step.label.trim().ifBlank {
    when (phase.step.type) {
        BreathingStepType.INHALE -> "吸气"
        BreathingStepType.HOLD -> "屏息"
        BreathingStepType.EXHALE -> "呼气"
        BreathingStepType.MOUTH_EXHALE -> "吐气"
    }
}

/**
 * Shared by every exit and completion path; it stops players but does not release them, unlike
 * PlayersDisposable.
 */
internal fun stopSessionFeedback(
    backgroundAudioPlayer: BreathingBackgroundAudioPlayer,
    breathingAudioPlayer: BreathingAudioPlayer,
    breathingHapticPlayer: BreathingHapticPlayer,
) {
    backgroundAudioPlayer.stop()
    breathingAudioPlayer.stop()
    breathingHapticPlayer.cancel()
}
