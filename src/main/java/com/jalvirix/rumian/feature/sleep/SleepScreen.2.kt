package com.jalvirix.rumian.feature.sleep

import android.content.SharedPreferences
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jalvirix.rumian.core.ui.components.SleepBackground
import com.jalvirix.rumian.core.ui.components.SleepBackgroundPhase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.time.LocalTime

private val SleepPageFallbackBlack = SleepImmersiveColors.Background

private fun readBoolState(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setBoolState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readEnterPhase(state: MutableState<SleepEnterPhase>): SleepEnterPhase {
    return state.value
}

@Composable
private fun SleepMainStage(
    state: SleepUiState,
    contentGroupIndex: Int,
    contentGroupCount: Int,
    contentGroupTitle: String,
    remainSeconds: Long,
    wakeRemainSeconds: Long,
    sleepSeconds: Long,
    restTimeSeconds: Long,
    onStart: () -> Unit,
    onEnd: () -> Unit,
    onSkip: () -> Unit,
    guideContent: @Composable (Modifier) -> Unit,
) {
    // Saved across recreation, so the entrance animation plays only once; later compositions start
    // and stay fully revealed.
    val hasStartedEntranceAnimation = rememberSaveable { mutableStateOf(false) }
    val entrance = remember {
        val alreadyStarted = hasStartedEntranceAnimation.value
        Animatable(if (alreadyStarted) 1f else 0f)
    }
    LaunchedEffect(Unit) {
        if (hasStartedEntranceAnimation.value) {
            entrance.snapTo(1f)
            return@LaunchedEffect
        }
        // Set before animating, so if the animation is interrupted, the next launch snaps to 1
        // instead of replaying it.
        hasStartedEntranceAnimation.value = true
        // Waits two frames so the stage is drawn at progress 0 before the 4.6 s animation begins.
        withFrameNanos { }
        withFrameNanos { }
        entrance.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = 4_600,
                easing = FastOutSlowInEasing,
            ),
        )
    }
    // Maps the entrance progress between start and end onto 0..1.
    fun staged(start: Float, end: Float): Float = ((entrance.value - start) / (end - start)).coerceIn(0f, 1f)
    // With entrance at 0.79: background is 1, moonReveal is (0.79 - 0.58) / 0.42 = 0.5 and
    // moonScale is (0.79 - 0.70) / 0.30 = 0.3. The background finishes at about 2.4 s, before the
    // moon starts fading in.
    val backgroundReveal = staged(0f, 0.52f)
    val moonReveal = staged(0.58f, 1f)
    val moonScale = staged(0.70f, 1f)

    // The black fill shows through while backgroundReveal is still near 0.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(SleepPageFallbackBlack),
        contentAlignment = Alignment.TopStart,
    ) {
        SleepBackground(
            phase = SleepBackgroundPhase.Dawn,
            decorationAlpha = 0,
            backgroundReveal = backgroundReveal,
            moonReveal = moonReveal,
        )

        SleepMainContent(
            state = state,
            contentGroupIndex = contentGroupIndex,
            contentGroupCount = contentGroupCount,
            contentGroupTitle = contentGroupTitle,
            remainSeconds = remainSeconds,
            wakeRemainSeconds = wakeRemainSeconds,
            sleepSeconds = sleepSeconds,
            restTimeSeconds = restTimeSeconds,
            moonReveal = moonScale,
            onStart = onStart,
            onEnd = onEnd,
            onSkip = onSkip,
            guideContent = guideContent,
        )
    }
}

private fun localTimeOf(state: MutableState<LocalTime>): LocalTime = state.value

private fun onPlacementGuideNext(
    prefs: SharedPreferences,
    scope: CoroutineScope,
    placementBubbleDisabled: MutableState<Boolean>,
    placementGuideDismissed: MutableState<Boolean>,
    placementGuideVisible: MutableState<Boolean>,
) {
    // Once the bubble is disabled, further taps do nothing.
    if (readBoolState(placementBubbleDisabled)) return
    // The guide is hidden in prefs only if it was already dismissed.
    if (readBoolState(placementGuideDismissed)) {
        prefs.edit().putBoolean("hide_sleep_start_guide", true).apply()
    }
    setBoolState(placementBubbleDisabled, true)
    scope.launch {
        placementBubbleDisabled.value = true
        placementGuideVisible.value = true
    }
}
