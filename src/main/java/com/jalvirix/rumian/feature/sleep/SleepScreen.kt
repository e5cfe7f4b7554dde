package com.jalvirix.rumian.feature.sleep

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.edit
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.time.LocalTime

private const val SLEEP_START_GUIDE_PREFS = "sleep_start_guide_prefs"
private const val KEY_HIDE_SLEEP_START_GUIDE = "hide_sleep_start_guide"
private const val GREETING_FADE_IN_MS = 360
private const val GREETING_FADE_OUT_MS = 520
private const val GREETING_TO_MAIN_CROSSFADE_MS = 720
private const val GREETING_HOLD_MS = 1050L
private const val MAIN_INTRO_TOTAL_MS = 4600
private const val GUIDE_EXIT_DELAY_MS = 360L
private val SleepIntroSolid = SleepImmersiveColors.introBackground
private val SleepPageFallbackBlack = SleepImmersiveColors.background
private val SleepMonitorSystemBarIconHint = SleepImmersiveColors.systemBarHint

// Sleep screen: wires up the view model state, the system bar style, the saved
// start-guide flags and the clock, then draws the background, the main stage
// and the current enter phase.
@Composable
fun SleepScreen(
    viewModel: SleepViewModel,
    onExitSleep: () -> Unit,
    onMoreMenuClick: () -> Unit,
    onAlarmClick: () -> Unit,
    bottomPlayer: @Composable (Modifier) -> Unit,
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val textStrong = SleepImmersiveColors.textStrong
    val textWeak = SleepImmersiveColors.textWeak
    val panel = SleepImmersiveColors.panel
    val icon = SleepImmersiveColors.icon
    // Built once, so the system bar style keeps the same state object across recompositions.
    val sleepSystemBarState = remember {
        SystemBarState.fromBackgrounds(
            statusBarHint = SleepMonitorSystemBarIconHint,
            navigationBarHint = SleepMonitorSystemBarIconHint,
            contentBackgroundHint = Color.Transparent,
        )
    }
    RememberSystemBarStyle(sleepSystemBarState)

    val context = LocalContext.current
    val guidePreferences = remember(context) {
        context.getSharedPreferences(SLEEP_START_GUIDE_PREFS, Context.MODE_PRIVATE)
    }

    // Saved across recreation, so the preference is only read for the first value. A stored hide
    // flag skips the guide and opens on Greeting.
    var phase by rememberSaveable {
        mutableStateOf(
            if (guidePreferences.getBoolean(KEY_HIDE_SLEEP_START_GUIDE, false)) {
                SleepEnterPhase.Greeting
            } else {
                SleepEnterPhase.Guide
            },
        )
    }
    var guideChecked by rememberSaveable { mutableStateOf(false) }
    var guideDone by rememberSaveable { mutableStateOf(false) }
    val guideScope = rememberCoroutineScope()

    // Runs once per screen: guideDone blocks repeat dismissals, so several taps launch one
    // coroutine. The hide flag is written only if the box was ticked, and the phase moves to
    // Greeting only after GUIDE_EXIT_DELAY_MS, with the guide still shown as done meanwhile.
    val onGuideDismissed = {
        if (!guideDone) {
            guideDone = true
            guideScope.launch {
                if (guideChecked) {
                    guidePreferences.edit { putBoolean(KEY_HIDE_SLEEP_START_GUIDE, true) }
                }
                delay(GUIDE_EXIT_DELAY_MS)
                phase = SleepEnterPhase.Greeting
            }
        }
    }

    var now by remember { mutableStateOf(LocalTime.now()) }
    // Re-reads the clock every 60 s while this screen is composed. The loop is cancelled when it
    // leaves.
    LaunchedEffect(Unit) {
        while (true) {
            now = LocalTime.now()
            delay(60_000)
        }
    }
    val hour = now.hour
    val minute = now.minute
    // Maps 0..23 to 1..12: hour 0 gives 12, 12 gives 12, 13 gives 1.
    val hour12 = if (hour % 12 == 0) 12 else hour % 12
    // Hours 0..11 are morning, 12..23 afternoon.
    val amPm = if (hour < 12) "上午" else "下午"

    Box(Modifier.fillMaxSize().background(SleepPageFallbackBlack)) {
        // During the guide only a solid intro background is drawn under it, not the main stage.
        if (phase == SleepEnterPhase.Guide) {
            Box(Modifier.fillMaxSize().background(SleepIntroSolid))
        }
        // The main stage is already drawn under the greeting overlay, so tapping the greeting only
        // removes the overlay.
        if (phase == SleepEnterPhase.Greeting || phase == SleepEnterPhase.Main) {
            SleepMainStage(
                uiState = uiState,
                hour12 = hour12,
                minute = minute,
                amPm = amPm,
                textStrong = textStrong,
                textWeak = textWeak,
                panelColor = panel,
                iconColor = icon,
                onExitSleep = onExitSleep,
                onMoreMenuClick = onMoreMenuClick,
                onAlarmClick = onAlarmClick,
                bottomPlayer = bottomPlayer,
            )
        }

        when (phase) {
            SleepEnterPhase.Guide -> {
                // Flips the stored value and ignores the value passed in.
                SleepStartPlacementGuideContent(
                    checked = guideChecked,
                    done = guideDone,
                    onCheckedChange = { guideChecked = !guideChecked },
                    onDismiss = onGuideDismissed,
                )
            }

            SleepEnterPhase.Greeting -> {
                SleepGreetingOverlay(
                    text = "好好休息",
                    onClick = { phase = SleepEnterPhase.Main },
                )
            }

            // Main has no overlay.
            SleepEnterPhase.Main -> Unit
        }
    }
}
