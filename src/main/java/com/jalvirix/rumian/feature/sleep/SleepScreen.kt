/*
 * Runs the sleep screen in three enter phases: an optional placement guide, a greeting overlay,
 * then the main stage with the clock, alarm pill, hold-to-stop button and noise wave bar. The
 * phase is saved across recreation. It starts at Guide unless a private preference records that
 * the guide was dismissed with its opt-out ticked. Dismissing the guide moves to Greeting, and the
 * overlay's completion moves to Main. The main stage is composed from Greeting onward, so its
 * single entrance Animatable runs under the fading greeting scrim, and every element takes its
 * alpha and offset from a sub-range of that one value.
 */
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
import android.content.SharedPreferences
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import com.jalvirix.rumian.core.ui.components.SleepBackground
import com.jalvirix.rumian.core.ui.components.SleepBackgroundPhase
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.jalvirix.rumian.R
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable
import com.jalvirix.rumian.core.ui.icon.AppIcons
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlinx.coroutines.Job
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.graphics.Path
import kotlin.math.sin
import androidx.compose.foundation.layout.BoxWithConstraints
import android.view.HapticFeedbackConstants
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView

/**
 * File name and key of the private preferences that remember the guide opt-out. The initial phase
 * reads this key and onGuideDismissed writes it.
 */
private const val SLEEP_START_GUIDE_PREFS = "sleep_start_guide_prefs"
private const val KEY_HIDE_SLEEP_START_GUIDE = "hide_sleep_start_guide"
/**
 * Greeting fade-in length in ms; GREETING_HOLD_MS is the pause between the end of the fade-in and
 * the start of the fade-outs.
 */
private const val GREETING_FADE_IN_MS = 360
private const val GREETING_FADE_OUT_MS = 520
private const val GREETING_TO_MAIN_CROSSFADE_MS = 720
private const val GREETING_HOLD_MS = 1050L
/**
 * Duration of the main-stage entrance tween. The staged reveals are ranges of its eased value, not
 * of elapsed time, so with FastOutSlowInEasing a range such as 0..0.52 finishes before half the
 * duration.
 */
private const val MAIN_INTRO_TOTAL_MS = 4600
/**
 * Wait between the guide dismiss and the switch to Greeting. It is longer than the guide's 180 ms
 * fade, so the guide is fully transparent before the phase changes.
 */
private const val GUIDE_EXIT_DELAY_MS = 360L
/**
 * The intro solid backs both the Guide phase and the greeting scrim, so the handover between them
 * shows no colour change.
 */
private val SleepIntroSolid = SleepImmersiveColors.IntroBackground
private val SleepPageFallbackBlack = SleepImmersiveColors.Background
private val SleepMonitorSystemBarIconHint = SleepImmersiveColors.SystemBarHint
// Slow-settling ease for the greeting fades.
private val SleepCurveEase = CubicBezierEasing(0.25f, 0.1f, 0.25f, 1f)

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
    // Collected with lifecycle awareness, so updates pause while the screen is below STARTED and
    // resume afterwards.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val textStrong = SleepImmersiveColors.TextStrong
    val textWeak = SleepImmersiveColors.TextWeak
    val panel = SleepImmersiveColors.Panel
    val icon = SleepImmersiveColors.Icon
    // Remembered once, so RememberSystemBarStyle receives the same state object on every
    // recomposition.
    val sleepSystemBarState = remember {
        SystemBarState.fromBackgrounds(
            statusBarBackground = SleepMonitorSystemBarIconHint,
            navigationBarBackground = SleepMonitorSystemBarIconHint,
            navigationBarColor = Color.Transparent,
        )
    }
    RememberSystemBarStyle(sleepSystemBarState)

    val context = LocalContext.current
    // Keyed on the context, so a new Context reopens the preferences. The same file and key serve
    // the initial phase read and the dismiss write.
    val guidePreferences = remember(context) {
        context.getSharedPreferences(SLEEP_START_GUIDE_PREFS, Context.MODE_PRIVATE)
    }

    // The initializer runs only on first composition; after recreation the saved phase wins. A
    // true flag yields Greeting and skips the guide entirely.
    var phase by rememberSaveable {
        mutableStateOf(
            if (guidePreferences.getBoolean(KEY_HIDE_SLEEP_START_GUIDE, false)) {
                SleepEnterPhase.Greeting
            } else {
                SleepEnterPhase.Guide
            },
        )
    }
    // Tick state of the guide's opt-out row. It reaches preferences only when the guide is
    // dismissed while ticked.
    var guideChecked by rememberSaveable { mutableStateOf(false) }
    // Set by the first dismiss. It drives the guide's fade-out through hidden and blocks any
    // further dismiss.
    var guideDone by rememberSaveable { mutableStateOf(false) }
    val guideScope = rememberCoroutineScope()

    // Dismiss handler for the guide. The guideDone check turns repeated taps into no-ops, so the
    // preference write and the phase switch happen at most once per guide.
    val onGuideDismissed = {
        if (!guideDone) {
            guideDone = true
            guideScope.launch {
                if (guideChecked) {
                    // core-ktx edit without commit applies asynchronously. The flag only affects
                    // the initial phase of a later visit.
                    guidePreferences.edit { putBoolean(KEY_HIDE_SLEEP_START_GUIDE, true) }
                }
                delay(GUIDE_EXIT_DELAY_MS)
                // Switching to Greeting composes SleepMainStage under the greeting overlay, and
                // that starts its entrance animation.
                phase = SleepEnterPhase.Greeting
            }
        }
    }

    // Clock for the time display. Only the minute loop below refreshes it.
    var now by remember { mutableStateOf(LocalTime.now()) }
    // Re-reads the clock at each minute boundary while this screen is composed. The loop is
    // cancelled when it leaves.
    LaunchedEffect(Unit) {
        while (true) {
            now = LocalTime.now()
            // Sleeps until the next whole minute. At 22:15:42.300 the delay is 60000 − (42000 +
            // 300) = 17700 ms, so the next read lands at 22:16:00.
            delay(60_000L - (now.second * 1_000L + now.nano / 1_000_000L))
        }
    }
    val hour = now.hour
    val minute = now.minute
    // Converts to a 12-hour clock: 0 → 12, 9 → 9, 12 → 12, 13 → 1, 23 → 11.
    val hour12 = if (hour % 12 == 0) 12 else hour % 12
    // Hours 0–11 take the first label and 12–23 the second, so noon uses the second label.
    val amPm = if (hour < 12) "上午" else "下午"

    // Layers draw in order: the fallback colour, the Guide phase's solid fill, the main stage,
    // then the phase overlay on top.
    Box(Modifier.fillMaxSize().background(SleepPageFallbackBlack)) {
        if (phase == SleepEnterPhase.Guide) {
            // Behind the guide only this plain solid shows. The main stage is not composed yet, so
            // its entrance has not started.
            Box(Modifier.fillMaxSize().background(SleepIntroSolid))
        }
        // Composed in both Greeting and Main, so the stage stays in composition across the
        // Greeting→Main switch and its entrance does not restart.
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
                // hidden follows guideDone, so the guide fades out while the dismiss coroutine
                // waits.
                SleepStartPlacementGuideContent(
                    dontShowAgain = guideChecked,
                    hidden = guideDone,
                    onToggleDontShowAgain = { guideChecked = !guideChecked },
                    onNext = onGuideDismissed,
                )
            }

            SleepEnterPhase.Greeting -> {
                SleepGreetingOverlay(
                    text = "好好休息",
                    onFinished = { phase = SleepEnterPhase.Main },
                )
            }

            SleepEnterPhase.Main -> Unit
        }
    }
}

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
    uiState: SleepUiState,
    hour12: Int,
    minute: Int,
    amPm: String,
    textStrong: Color,
    textWeak: Color,
    panelColor: Color,
    iconColor: Color,
    onExitSleep: () -> Unit,
    onMoreMenuClick: () -> Unit,
    onAlarmClick: () -> Unit,
    bottomPlayer: @Composable (Modifier) -> Unit,
) {
    // Saved flag so the entrance plays once. After recreation the Animatable starts at 1 and the
    // effect snaps instead of replaying.
    val hasStartedEntranceAnimation = rememberSaveable { mutableStateOf(false) }
    // Reads the saved flag once, when first remembered, so a restored stage starts fully revealed
    // with no frame in the hidden state.
    val entrance = remember {
        val alreadyStarted = hasStartedEntranceAnimation.value
        Animatable(if (alreadyStarted) 1f else 0f)
    }
    // Keyed on Unit, so it runs once each time this stage enters composition.
    LaunchedEffect(Unit) {
        if (hasStartedEntranceAnimation.value) {
            entrance.snapTo(1f)
            return@LaunchedEffect
        }
        // The flag is set before the tween, so a recreation mid-animation jumps to the end rather
        // than starting over.
        hasStartedEntranceAnimation.value = true
        // Two empty frames let the first composition reach the screen before the tween starts, so
        // its opening frames are not lost to that first layout.
        withFrameNanos { }
        withFrameNanos { }
        entrance.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = MAIN_INTRO_TOTAL_MS,
                easing = FastOutSlowInEasing,
            ),
        )
    }
    // Maps the entrance progress between start and end onto 0..1.
    fun staged(start: Float, end: Float): Float = ((entrance.value - start) / (end - start)).coerceIn(0f, 1f)
    // Sub-ranges of the entrance value. Entrance 0.79 gives backgroundReveal 1, moonReveal (0.79 −
    // 0.58) / 0.42 = 0.5 and moonScale (0.79 − 0.70) / 0.30 = 0.3.
    val backgroundReveal = staged(0f, 0.52f)
    val moonReveal = staged(0.58f, 1f)
    val moonScale = staged(0.70f, 1f)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(SleepPageFallbackBlack),
        contentAlignment = Alignment.TopStart,
    ) {
        SleepBackground(
            phase = SleepBackgroundPhase.Dawn,
            sceneProgressOverride = backgroundReveal,
            glowProgressOverride = moonReveal,
        )

        // moonScale becomes this content's progress. All foreground elements stay hidden until
        // entrance passes 0.70, then stage in over the final 0.30.
        SleepMainContent(
            state = uiState,
            hours = hour12,
            minutes = minute,
            title = amPm,
            textColor = textStrong,
            accentColor = textWeak,
            mutedColor = panelColor,
            actionColor = iconColor,
            progress = moonScale,
            onStartClick = onExitSleep,
            onTopRightClick = onMoreMenuClick,
            onCenterClick = onAlarmClick,
            bottomContent = bottomPlayer,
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
    if (readBoolState(placementBubbleDisabled)) return
    if (readBoolState(placementGuideDismissed)) {
        prefs.edit().putBoolean("hide_sleep_start_guide", true).apply()
    }
    setBoolState(placementBubbleDisabled, true)
    scope.launch {
        placementBubbleDisabled.value = true
        placementGuideVisible.value = true
    }
}

/**
 * Lays out the top-right action, the centre block, the bottom content slot and the
 * optional noise wave bar, each fading in at its own stage of [progress].
 */
@Composable
private fun SleepMainContent(
    state: SleepUiState,
    hours: Int,
    minutes: Int,
    title: String,
    textColor: Color,
    accentColor: Color,
    mutedColor: Color,
    actionColor: Color,
    progress: Float,
    onStartClick: () -> Unit,
    onTopRightClick: () -> Unit,
    onCenterClick: () -> Unit,
    bottomContent: @Composable (Modifier) -> Unit
) {
    // Maps progress onto 0..1 across [startFraction, endFraction]. The 0.001 floor on span
    // prevents division by zero when the ends meet or cross.
    fun stagedAlpha(
        progress: Float,
        startFraction: Float,
        endFraction: Float
    ): Float {
        val span = (endFraction - startFraction).coerceAtLeast(0.001f)
        return ((progress - startFraction) / span).coerceIn(0f, 1f)
    }

    // Overlapping windows stagger the reveal. Progress 0.45 gives top 1, centre (0.45 − 0.18) /
    // 0.54 = 0.5, bottom 0 and noise 0.
    val topProgress = stagedAlpha(progress = progress, startFraction = 0.00f, endFraction = 0.24f)
    val centerProgress = stagedAlpha(progress = progress, startFraction = 0.18f, endFraction = 0.72f)
    val bottomProgress = stagedAlpha(progress = progress, startFraction = 0.56f, endFraction = 1.00f)
    val noiseProgress = stagedAlpha(progress = progress, startFraction = 0.72f, endFraction = 1.00f)

    Box(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .graphicsLayer {
                    alpha = topProgress
                    // Slides down from 4 dp above its rest position while fading in. ModulateAlpha
                    // applies alpha to each draw call instead of rendering through an offscreen
                    // layer.
                    translationY = (1f - topProgress) * (-4.dp.toPx())
                    compositingStrategy = CompositingStrategy.ModulateAlpha
                }
        ) {
            TopRightAction(
                color = actionColor,
                onClick = onTopRightClick
            )
        }

        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = SleepDimens.PageHPad)
                .graphicsLayer {
                    alpha = centerProgress
                    // At progress 0.5 the block sits 4 dp below its rest position and is half
                    // transparent.
                    translationY = (1f - centerProgress) * 8.dp.toPx()
                    compositingStrategy = CompositingStrategy.ModulateAlpha
                }
        ) {
            CenterBlock(
                hour = hours,
                minute = minutes,
                amPm = title,
                alarmText = state.alarmText,
                alarmTag = state.alarmTagText,
                onStop = onStartClick,
                onAlarmClick = onCenterClick,
                hourColor = textColor,
                minuteColor = accentColor,
                pillColor = mutedColor
            )
        }

        // The caller's bottom content receives its alignment, padding and fade through this
        // modifier, and must apply it to take part in the staged reveal.
        bottomContent(
            Modifier
                .align(Alignment.BottomCenter)
                .padding(
                    bottom = if (state.showEnvironmentNoise || state.motionStatusText.isNotBlank()) SleepDimens.BottomPlayerNoiseReserve else 0.dp
                )
                .graphicsLayer {
                    alpha = bottomProgress
                    translationY = (1f - bottomProgress) * 10.dp.toPx()
                    compositingStrategy = CompositingStrategy.ModulateAlpha
                }
        )

        // Shown for live noise or for a non-blank motion note alone. Within the bar, the wave
        // draws only when showEnvironmentNoise is true.
        if (state.showEnvironmentNoise || state.motionStatusText.isNotBlank()) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(bottom = SleepDimens.NoiseBottomPadding)
                    .fillMaxWidth()
                    .graphicsLayer {
                        alpha = noiseProgress
                        translationY = (1f - noiseProgress) * 4.dp.toPx()
                        compositingStrategy = CompositingStrategy.ModulateAlpha
                    }
            ) {
                SleepNoiseWaveBar(
                    db = state.environmentNoiseDb,
                    measured = state.environmentNoiseCalibrated,
                    animated = state.showEnvironmentNoise,
                    note = state.motionStatusText,
                    ok = state.motionCaptureActive
                )
            }
        }

    }
}

@Composable
private fun GuideCheckCircle(checked: Boolean, color: Color) {
    // The ring is inset 1.05 px from the edge. The 1.25 px stroke is centred on the radius and
    // extends 0.625 px each way, so it stays inside the 19 dp canvas.
    Box(Modifier.size(19.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            // Outlined ring; the check mark is drawn as text on top when checked.
            drawCircle(
                color = color,
                radius = size.minDimension / 2f - 1.05f,
                style = Stroke(width = 1.25f),
            )
        }
        if (checked) {
            Text(
                "\u2713",
                color = SleepImmersiveColors.TextNormal,
                fontSize = 11.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = 11.sp,
            )
        }
    }
}
@Composable
private fun SleepStartPlacementIllustration(
    modifier: Modifier = Modifier,
) {
    // Fit keeps the whole illustration visible within whatever square size the guide computes.
    Image(
        painter = painterResource(id = R.drawable.img_sleep_phone_bedside_guide),
        contentDescription = "将手机平放在床垫或枕边的床面上，请勿放床头柜",
        modifier = modifier,
        contentScale = ContentScale.Fit,
    )
}
@Composable
private fun TopRightAction(modifier: Modifier = Modifier, color: Color, onClick: () -> Unit) {
    // Insets and padding come before size, so the clickable area is exactly the TopActionTouch
    // square, placed below the status bar.
    Box(
        modifier = modifier
            .statusBarsPadding()
            .padding(top = SleepDimens.TopActionPadTop, end = SleepDimens.TopActionPadEnd)
            .size(SleepDimens.TopActionTouch)
            .sleepNoRippleClickable(onClick = { onClick() }),
        contentAlignment = Alignment.Center,
    ) {
        AppIcon(
            resId = AppIcons.slider,
            contentDescription = "调节",
            size = SleepDimens.TopActionIcon,
            tint = color,
        )
    }
}

// The centred block of the sleep screen: the hour, the minute with the AM/PM label,
// the alarm pill and the hold-to-stop button.
// Members used here but declared elsewhere in this file:
// @Composable private fun AlarmPill(text: String, tagText: String, onClick: () -> Unit, pillColor: Color, iconTint: Color, textTint: Color, tagTint: Color)
// @Composable private fun HoldToStopButton(onStop: () -> Unit, ringColor: Color, onNightColor: Color, progressTrackColor: Color, progressFillColor: Color, labelColor: Color)
@Composable
private fun CenterBlock(
    modifier: Modifier = Modifier,
    hour: Int,
    minute: Int,
    amPm: String,
    alarmText: String,
    alarmTag: String,
    onStop: () -> Unit,
    onAlarmClick: () -> Unit,
    hourColor: Color,
    minuteColor: Color,
    pillColor: Color
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Hour, two-digit
        Text(
            text = hour.toString().padStart(2, '0'),
            fontSize = SleepDimens.HourText,
            fontWeight = FontWeight.Normal,
            color = hourColor
        )

        Spacer(Modifier.height(SleepDimens.CenterGapXS))

        // Minute + AM/PM — AM/PM sits at the right end of the line without affecting centering
        Box(
            modifier = Modifier.width(SleepDimens.MinuteLineW),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = minute.toString().padStart(2, '0'),
                fontSize = SleepDimens.MinuteText,
                fontWeight = FontWeight.Normal,
                color = minuteColor,
                modifier = Modifier.align(Alignment.Center)
            )
            Text(
                text = amPm,
                fontSize = SleepDimens.AmText,
                fontWeight = FontWeight.Medium,
                color = minuteColor,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(
                        top = SleepDimens.AmTopPad,
                        end = SleepDimens.AmRightPad
                    )
            )
        }

        Spacer(Modifier.height(SleepDimens.CenterGapM))

        // The colours are crossed: the pill's icon and tag take the minute colour, and its main
        // text takes the hour colour.
        AlarmPill(
            text = alarmText,
            tagText = alarmTag,
            onClick = onAlarmClick,
            containerColor = pillColor,
            iconTint = minuteColor,
            textTint = hourColor,
            tagTint = minuteColor
        )

        Spacer(Modifier.height(SleepDimens.CenterGapS))

        // The stop button's colours come straight from the immersive palette, not from this
        // block's parameters.
        HoldToStopButton(
            onStop = onStop,
            ringColor = SleepImmersiveColors.Ring,
            iconColor = SleepImmersiveColors.OnNight,
            trackColor = SleepImmersiveColors.ProgressTrack,
            progressColor = SleepImmersiveColors.ProgressFill,
            textColor = SleepImmersiveColors.OnNight
        )
    }
}

// ------------------- Colors -------------------

object WingmanSleepColors {
    /**
     * Fixed palette values. Only TextPrimary and BtnPrimaryBg follow the current Material theme.
     */
    val PanelBg = Color(0xFF0F0A16)
    val CardBg = Color(0xFF110C18)
    val CardBgStrong = Color(0xFF140F1E)
    val TextPrimary: Color
        /**
         * Composable getter, readable only inside composition. It changes with the theme's colour
         * scheme.
         */
        @Composable @ReadOnlyComposable get() = MaterialTheme.colorScheme.onSurface
    val TextSecondary = Color(0xFFB8B6C2)
    val TextTertiary = Color(0xFF8E8C9A)
    val TextQuaternary = Color(0xFF5C5A66)
    val AccentLilac = Color(0xFFC4B5FD)
    val AccentBlue = Color(0xFF5E8DF5)
    val RedWarm = Color(0xFFE07565)
    val YellowWarm = Color(0xFFE3A14A)
    val Good = Color(0xFF7DCB95)
    val BtnPrimaryBg: Color
        @Composable @ReadOnlyComposable get() = MaterialTheme.colorScheme.primary
    val BtnPrimaryFg = Color(0xFF1F1533)
    val BtnDangerBg = Color(0xFF2A0F12)
    val BtnDangerBorder = Color(0xFF5A2228)

    val StageAwake = Color(0xFFFFB066)
    val StageRem = Color(0xFFA78BFA)
    val StageLight = Color(0xFF7DB7E8)
    val StageDeep = Color(0xFF5E8DF5)
    /**
     * Alias, so generic asleep samples share the deep-stage colour.
     */
    val StageAsleepGeneric = StageDeep
}

// ------------------- Top bar -------------------

/**
 * Side CTA — same chrome as HeaderIconBtn, but content-sized with label text.
 *
 * FilledTonalButton with the theme-aware buttonContainer + labelText from
 * AppColors. Works reliably in both light and dark modes — the container
 * uses a translucent brand tint (not a pure-white glass fill), so button
 * labels like "添加闹钟" stay readable on bright page backgrounds.
 */
@Composable
fun HeaderPillBtn(
    label: String,
    fallbackIcon: ImageVector,
    nikiIconPath: String?,
    onClick: () -> Unit
) {
    // One content colour tints both the vector icon and the label. The file image is drawn
    // untinted.
    val contentColor = LocalSleepTokens.current.onPrimaryContainer
    // Explicit colors override the library defaults (which are a light
    // translucent + onSurface text — illegible in light fallback).
    FilledTonalButton(
        onClick = onClick,
        modifier = Modifier.heightIn(min = 44.dp),
        shape = RoundedCornerShape(999.dp),
        colors = ButtonDefaults.filledTonalButtonColors(
            containerColor = LocalSleepTokens.current.primaryContainer,
            contentColor = contentColor,
        ),
    ) {
        // A non-null nikiIconPath is loaded from disk through Coil's async painter, so the image
        // can appear after the first frame. Otherwise the vector fallback is drawn.
        if (nikiIconPath != null) {
            androidx.compose.foundation.Image(
                painter = coil.compose.rememberAsyncImagePainter(
                    java.io.File(nikiIconPath),
                ),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
            )
        } else {
            Icon(
                painter = rememberVectorPainter(image = fallbackIcon),
                contentDescription = null,
                tint = contentColor,
                modifier = Modifier.size(16.dp),
            )
        }
        Spacer(Modifier.width(8.dp))
        Text(
            text = label,
            color = contentColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

// ------------------- Alarm pill -------------------

@Composable
private fun AlarmPill(
    text: String,
    tagText: String,
    onClick: () -> Unit,
    containerColor: Color,
    iconTint: Color,
    textTint: Color,
    tagTint: Color
) {
    // Full-radius pill sized to its content. Both elevations are zero, so only containerColor
    // shows, with no tonal overlay or shadow.
    val shape = RoundedCornerShape(999.dp)
    Surface(
        modifier = Modifier.wrapContentWidth().sleepNoRippleClickable(onClick = onClick),
        shape = shape,
        color = containerColor,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp
    ) {
        Row(
            modifier = Modifier.padding(
                horizontal = SleepDimens.AlarmPillHPad,
                vertical = SleepDimens.AlarmPillVPad
            ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            AppIcon(
                AppIcons.clockFill,
                contentDescription = "闹钟",
                size = SleepDimens.AlarmIcon,
                tint = iconTint
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text,
                color = textTint,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                tagText,
                color = tagTint,
                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
            )
        }
    }
}

// ------------------- Small utilities -------------------

private data class TrendPoint(val score: Int, val isToday: Boolean)

// --------- Generic row for "闹钟 / 输液 / 复诊" that shows trailing time on right ---------

internal fun readProgress(state: MutableFloatState): Float = state.floatValue

internal fun readPressing(state: MutableState<Boolean>): Boolean = state.value

internal fun writePressing(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readCompleted(state: MutableState<Boolean>): Boolean = state.value

internal fun writeCompleted(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readHoldJob(state: MutableState<Job?>): Job? = state.value

private fun readRingAlpha(state: State<Float>): Float = state.value

// Draws the ring of the hold-to-stop button; a fixed alpha is used while holding.
private fun drawHoldRing(
    scope: DrawScope,
    isHolding: MutableState<Boolean>,
    ringAlpha: State<Float>,
    ringColor: Color,
) {
    with(scope) {
        val strokeWidth = 2.dp.toPx()
        drawCircle(
            color = ringColor.copy(
                alpha = if (readPressing(isHolding)) 0.22f
                else readRingAlpha(ringAlpha)
            ),
            radius = size.minDimension / 2f - strokeWidth / 2f,
            style = Stroke(strokeWidth),
        )
    }
}

@Composable
private fun HoldProgressBar(
    progress: Float,
    trackColor: Color,
    fillColor: Color,
    modifier: Modifier = Modifier,
) {
    // Fixed 70×2 dp track clipped to a pill, with the fill drawn from its start edge.
    Box(
        modifier = modifier
            .width(70.dp)
            .height(2.dp)
            .clip(RoundedCornerShape(999.dp))
            .background(trackColor),
        contentAlignment = Alignment.TopStart,
    ) {
        // The fill width is the clamped fraction of the track. Progress 0.5 gives 35 dp, and
        // values outside 0..1 pin the fill to empty or full.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .clip(RoundedCornerShape(999.dp))
                .background(fillColor),
        )
    }
}

// Draws the ambient noise wave and its dB(A) level label.
@Composable
private fun SleepNoiseWaveBar(
    db: Int,
    measured: Boolean,
    animated: Boolean,
    note: String,
    ok: Boolean,
    modifier: Modifier = Modifier,
) {
    // Clamped so the label and colour bands never receive a negative or runaway reading.
    val safeDb = db.coerceIn(0, 140)
    // Maps 20..90 dB onto 0..1 to scale the wave's look.
    val intensity = ((safeDb - 20f) / 70f).coerceIn(0f, 1f)
    // At 55 dB, intensity is (55 − 20) / 70 = 0.5, the alpha target 0.14 + 0.055 = 0.195, the
    // stroke 1.025 dp and the amplitude 2.15 dp. Each value eases to its new target when the
    // reading changes.
    val waveAlpha by animateFloatAsState(
        targetValue = (0.14f + intensity * 0.11f).coerceIn(0.14f, 0.25f),
        animationSpec = tween(360, easing = FastOutSlowInEasing),
        label = "noise_wave_alpha",
    )
    val waveStroke by animateFloatAsState(
        targetValue = 0.85f + intensity * 0.35f,
        animationSpec = tween(360, easing = FastOutSlowInEasing),
        label = "noise_wave_stroke",
    )
    val waveAmplitude by animateFloatAsState(
        targetValue = 1.1f + intensity * 2.1f,
        animationSpec = tween(420, easing = FastOutSlowInEasing),
        label = "noise_wave_amplitude",
    )
    // Bands by upper bound: 0–35, 36–50, 51–65, then 66 and above. The colour switches at once,
    // while the wave parameters animate.
    val waveColor = when {
        safeDb <= 35 -> SleepImmersiveColors.NoiseQuiet
        safeDb <= 50 -> SleepImmersiveColors.NoiseModerate
        safeDb <= 65 -> SleepImmersiveColors.NoiseLoud
        else -> SleepImmersiveColors.NoiseCritical
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // With animated false, the wave and the dB label are skipped and only the note can show.
        if (animated) {
            val transition = rememberInfiniteTransition(label = "noise_wave")
            // The phase runs from 0 to 2π every 2800 ms, then restarts. sin has the same value at
            // 0 and 2π, so the restart does not jump and the wave appears to scroll.
            val wavePhase by transition.animateFloat(
                initialValue = 0f,
                targetValue = (2f * Math.PI).toFloat(),
                animationSpec = infiniteRepeatable(
                    animation = tween(2800, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart,
                ),
                label = "noise_wave_phase",
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(SleepDimens.NoiseWaveHeight),
                contentAlignment = Alignment.TopStart,
            ) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // The baseline sits at 58% of the height. The period is width / 1.9, so about
                    // 1.9 cycles span the bar; a 380 px width gives a 200 px period.
                    val centerY = size.height * 0.58f
                    val amplitudePx = waveAmplitude.dp.toPx()
                    val period = size.width / 1.9f
                    val waveSegments = Path()
                    var x = 0f
                    var started = false
                    // Samples every 6 px and joins them with straight segments. The first sample
                    // starts the path and each later one extends it.
                    while (x <= size.width) {
                        val y = centerY + amplitudePx * sin((x / period) * (2f * Math.PI).toFloat() + wavePhase)
                        if (!started) {
                            waveSegments.moveTo(x, y)
                            started = true
                        } else {
                            waveSegments.lineTo(x, y)
                        }
                        x += 6f
                    }
                    drawPath(
                        path = waveSegments,
                        color = SleepImmersiveColors.OnNight.copy(alpha = waveAlpha),
                        style = Stroke(width = waveStroke.dp.toPx()),
                    )
                }
            }
            Row(
                modifier = Modifier.padding(top = SleepDimens.NoiseLabelTop),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(SleepDimens.NoiseInfoIcon)
                        .clip(CircleShape)
                        .background(SleepImmersiveColors.Surface.copy(alpha = 0.06f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "i",
                        color = SleepImmersiveColors.TextHint,
                        fontSize = 8.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 8.sp,
                    )
                }
                Spacer(modifier = Modifier.width(5.dp))
                // The label wording depends on whether the reading is calibrated.
                Text(
                    text = if (measured) "环境声级" else "环境声级（估算）",
                    color = SleepImmersiveColors.TextSubtle.copy(alpha = 0.36f),
                    fontSize = SleepDimens.NoiseLabelText,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 12.sp,
                )
                Spacer(modifier = Modifier.width(6.dp))
                // A fixed 58 dp width, tabular figures and end alignment keep the number from
                // shifting as its digit count changes.
                Text(
                    text = "$safeDb dB(A)",
                    color = waveColor,
                    fontSize = SleepDimens.NoiseLabelText,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.End,
                    lineHeight = 12.sp,
                    style = TextStyle(fontFeatureSettings = "tnum"),
                    modifier = Modifier.width(58.dp),
                )
            }
        }
        // The note does not depend on animated. ok picks the muted tint and otherwise the critical
        // colour is used. The top gap applies only when the wave sits above.
        if (note.isNotBlank()) {
            Text(
                text = note,
                color = if (ok) {
                    SleepImmersiveColors.TextSubtle.copy(alpha = 0.52f)
                } else {
                    SleepImmersiveColors.NoiseCritical.copy(alpha = 0.80f)
                },
                fontSize = SleepDimens.NoiseLabelText,
                fontWeight = FontWeight.Medium,
                lineHeight = 12.sp,
                modifier = Modifier.padding(top = if (animated) 5.dp else 0.dp),
            )
        }
    }
}

// Small state accessors used by the sleep screen composables: reading and
// writing remembered values such as the UI state, enter phase, alarm time,
// hold progress, hold job and animated float values.

private fun readSleepUiState(state: State<SleepUiState>): SleepUiState = state.value

internal fun setEnterPhase(state: MutableState<SleepEnterPhase>, phase: SleepEnterPhase) {
    state.value = phase
}

private fun setAlarmTime(state: MutableState<LocalTime?>, time: LocalTime) {
    state.value = time
}

private fun readGuideProgress(state: State<Float>): Float = state.value

internal fun writeProgress(state: MutableFloatState, f: Float) {
    state.floatValue = f
}

internal fun writeHoldJob(state: MutableState<Job?>, job: Job?) {
    state.value = job
}

private fun readHoldScale(state: State<Float>): Float = state.value

private fun readHoldAlpha(state: State<Float>): Float = state.value

private fun readHoldOffset(state: State<Float>): Float = state.value

private fun readHoldGlow(state: State<Float>): Float = state.value

private fun readHoldPulse(state: State<Float>): Float = state.value

private fun readWaveHeight(state: State<Float>): Float = state.value

private fun readWaveOffset(state: State<Float>): Float = state.value

private fun readWaveAlpha(state: State<Float>): Float = state.value

private fun readWaveBarHeight(state: State<Float>): Float = state.value


// Fades the greeting text in over a solid scrim, then fades both out and reports completion.
@Composable
private fun SleepGreetingOverlay(text: String, onFinished: () -> Unit) {
    // Remembered rather than saved. If the screen is recreated while still in Greeting, the
    // overlay plays again from the start.
    val textAlpha = remember { Animatable(0f) }
    val scrimAlpha = remember { Animatable(1f) }

    LaunchedEffect(Unit) {
        // Wait two frames so the first composition is on screen before animating.
        withFrameNanos { }
        withFrameNanos { }
        textAlpha.animateTo(1f, animationSpec = tween(GREETING_FADE_IN_MS, easing = LinearEasing))
        delay(GREETING_HOLD_MS)

        // Both fades run concurrently as children of the effect. The text fades out over 1025 ms;
        // the scrim starts 350 ms later and takes 2000 ms. After the two frames the total is 360 +
        // 1050 + 2350 = 3760 ms.
        val textFade = launch {
            textAlpha.animateTo(0f, animationSpec = tween(1_025, easing = SleepCurveEase))
        }
        val scrimFade = launch {
            delay(350)
            scrimAlpha.animateTo(0f, animationSpec = tween(2_000, easing = SleepCurveEase))
        }
        // Joining both fades makes onFinished wait for the slower scrim. If the overlay leaves
        // composition first, the effect is cancelled and onFinished is not called.
        textFade.join()
        scrimFade.join()
        onFinished()
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // The scrim colour matches the Guide phase background, so a Guide→Greeting switch shows no
        // visible jump.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(SleepIntroSolid.copy(alpha = scrimAlpha.value)),
        )
        Text(
            text = text,
            modifier = Modifier.graphicsLayer {
                // The alpha is read inside the graphics layer block, so fade frames update the
                // layer without recomposing the text.
                alpha = textAlpha.value
                compositingStrategy = CompositingStrategy.ModulateAlpha
            },
            color = SleepImmersiveColors.TextSubtle,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Normal),
        )
    }
}

private fun stagedAlpha(progress: Float, start: Float, endInclusive: Float): Float {
    return ((progress - start) / (endInclusive - start)).coerceIn(0f, 1f)
}

// Guide shown on the sleep start placement step: fades in or out, and lays out the phone
// illustration, the instruction text, the next button and the "don't show again" row.
@Composable
private fun SleepStartPlacementGuideContent(
    dontShowAgain: Boolean,
    hidden: Boolean,
    onToggleDontShowAgain: () -> Unit,
    onNext: () -> Unit,
) {
    val textPrimary = SleepImmersiveColors.TextSoft
    val textSecondary = SleepImmersiveColors.TextSubtle
    val secondaryButtonContainer = SleepImmersiveColors.SurfaceMuted
    // A 180 ms fade driven by hidden. It must finish within GUIDE_EXIT_DELAY_MS so the guide is
    // gone before the phase changes.
    val guideAlpha by animateFloatAsState(
        targetValue = if (hidden) 0f else 1f,
        animationSpec = tween(durationMillis = 180, easing = LinearEasing),
        label = "sleepPlacementGuideAlpha",
    )
    // Insets and horizontal padding are applied before BoxWithConstraints measures, so maxWidth
    // and maxHeight describe the inner area that the sizes below scale with.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .padding(horizontal = 28.dp)
            .graphicsLayer {
                alpha = guideAlpha
                compositingStrategy = CompositingStrategy.ModulateAlpha
            },
    ) {
        // Two sizing tiers, split at 720 dp of height, each with its own clamps. An 800×360 dp
        // area gives top 116 dp, illustration 239 dp clamped up to 252 dp, gap 30.4 dp,
        // text-to-button 89.6 dp and button width 165.6 dp clamped up to 174 dp.
        val compactHeight = maxHeight < 720.dp
        val illustrationTop = (maxHeight * if (compactHeight) 0.128f else 0.145f)
            .coerceIn(if (compactHeight) 86.dp else 108.dp, if (compactHeight) 108.dp else 136.dp)
        val illustrationSize = (maxWidth * 0.665f)
            .coerceIn(if (compactHeight) 236.dp else 252.dp, if (compactHeight) 276.dp else 296.dp)
        val illustrationToText = (maxHeight * 0.038f).coerceIn(28.dp, 36.dp)
        val textToButton = (maxHeight * if (compactHeight) 0.098f else 0.112f)
            .coerceIn(if (compactHeight) 66.dp else 82.dp, if (compactHeight) 84.dp else 104.dp)
        val buttonWidth = (maxWidth * 0.46f).coerceIn(174.dp, 198.dp)

        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(illustrationTop))
            SleepStartPlacementIllustration(
                modifier = Modifier.size(illustrationSize),
            )
            Spacer(modifier = Modifier.height(illustrationToText))
            Text(
                text = "将手机平放在床垫或枕边的床面上，请勿放床头柜",
                color = textPrimary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(modifier = Modifier.height(textToButton))
            // The Surface's onClick handles the tap. onNext is the guarded dismiss, so extra taps
            // during the fade do nothing.
            Surface(
                onClick = onNext,
                modifier = Modifier
                    .width(buttonWidth)
                    .height(48.dp),
                shape = RoundedCornerShape(999.dp),
                color = secondaryButtonContainer,
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(text = "知道了", color = textPrimary, style = MaterialTheme.typography.titleSmall)
                }
            }
            Spacer(modifier = Modifier.height(18.dp))
            // The clickable comes before the horizontal padding, so the whole 40 dp pill, padding
            // included, toggles the box.
            Row(
                modifier = Modifier
                    .height(40.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .sleepNoRippleClickable(onClick = onToggleDontShowAgain)
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                GuideCheckCircle(dontShowAgain, textSecondary)
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = "不再提示",
                    color = textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The weighted spacer takes the leftover height, so the content stays anchored from
            // the top.
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

@Composable
private fun HoldToStopButton(
    onStop: () -> Unit,
    ringColor: Color,
    iconColor: Color,
    progressColor: Color,
    trackColor: Color,
    textColor: Color,
) {
    val haptic = LocalHapticFeedback.current
    val view = LocalView.current
    val scope = rememberCoroutineScope()
    // Hold state. progress feeds the bar and pressing drives scale and ring alpha. completed tells
    // the gesture handler that the hold already fired, and holdJob is the running progress loop.
    var progress by remember { mutableFloatStateOf(0.0f) }
    var pressing by remember { mutableStateOf(false) }
    var completed by remember { mutableStateOf(false) }
    var holdJob by remember { mutableStateOf<Job?>(null) }
    val stopScale by animateFloatAsState(
        targetValue = if (pressing) 0.930000f else 1.000000f,
        animationSpec = tween(120),
        label = "holdStopScale",
    )
    // Stays visible while pressed or while progress is non-zero. After completion the full bar
    // stays for the 120 ms pause, then fades over 180 ms.
    val progressVisible = pressing || progress > 0.000000f
    val progressAlpha by animateFloatAsState(
        targetValue = if (progressVisible) 1.000000f else 0.000000f,
        animationSpec = tween(180),
        label = "holdProgressAlpha",
    )
    val infiniteTransition = rememberInfiniteTransition(label = "stopBreathe")
    // Breathing ripple: every 2400 ms it grows from 1× to 1.58× while fading from 0.1 to 0, then
    // restarts.
    val rippleScale by infiniteTransition.animateFloat(
        initialValue = 1.000000f,
        targetValue = 1.580000f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 2400,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Restart,
        ),
        label = "stopRippleScale",
    )
    val rippleAlpha by infiniteTransition.animateFloat(
        initialValue = 0.100000f,
        targetValue = 0.000000f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 2400,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Restart,
        ),
        label = "stopRippleAlpha",
    )
    // Ring alpha swings between 0.10 and 0.18 over 1800 ms each way. While pressing, a fixed 0.18
    // replaces it.
    val ringAlpha by infiniteTransition.animateFloat(
        initialValue = 0.100000f,
        targetValue = 0.180000f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1800,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "stopRingAlpha",
    )
    // Hold length. With 16 ms ticks, 57 ticks (912 ms) are needed to reach it; progress is clamped
    // at 1.
    val holdDurationMs = 900L
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        HoldProgressBar(
            progress,
            trackColor,
            progressColor,
            Modifier
                .padding(bottom = 24.0.dp)
                .alpha(progressAlpha),
        )
        // The outer box is 26 dp larger than the button, 13 dp on each side around the breathing
        // ripple.
        Box(
            modifier = Modifier.size(SleepDimens.StopSize + 26.0.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Breathing ripple is hidden while the button is held.
            if (!pressing) {
                Canvas(
                    modifier = Modifier
                        .size(SleepDimens.StopSize)
                        .scale(rippleScale)
                        .alpha(rippleAlpha),
                ) {
                    drawCircle(
                        color = ringColor.copy(alpha = 0.700000f),
                        style = androidx.compose.ui.graphics.drawscope.Stroke(
                            width = 1.400000f.dp.toPx(),
                        ),
                    )
                }
            }
            Box(
                modifier = Modifier
                    .size(SleepDimens.StopSize)
                    .scale(stopScale)
                    .pointerInput(Unit) {
                        awaitEachGesture {
                            // Each gesture begins on first down. The flags are reset so a previous
                            // completion does not carry into this press.
                            val down = awaitFirstDown()
                            completed = false
                            pressing = true
                            // A light tick on press; the long-press haptic is kept for completion.
                            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                            // The progress loop adds up requested 16 ms delays rather than reading
                            // a clock. It exits early as soon as pressing turns false.
                            holdJob = scope.launch {
                                val frameMs = 16L
                                var elapsed = 0L
                                while (elapsed < holdDurationMs && pressing) {
                                    delay(frameMs)
                                    elapsed += frameMs
                                    progress = (elapsed.toFloat() / holdDurationMs.toFloat()).coerceIn(
                                        0.0f,
                                        1.0f,
                                    )
                                }
                                // Fires only if the full duration was reached while still pressed.
                                // completed is set before pressing is cleared, so the release path
                                // neither cancels nor resets. onStop runs once, and progress
                                // clears after 120 ms.
                                if (elapsed >= holdDurationMs && pressing) {
                                    completed = true
                                    pressing = false
                                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                    onStop()
                                    delay(120L)
                                    progress = 0.0f
                                }
                            }
                            // Track the pressed pointer until it is lifted.
                            do {
                                // Changes for this pointer are consumed, so parent gestures do not
                                // act on them. The loop ends when the pointer lifts or its change
                                // no longer appears.
                                val event = awaitPointerEvent()
                                val change = event.changes.firstOrNull { it.id == down.id }
                                change?.consume()
                            } while (change != null && change.pressed)
                            // Release before completion stops the loop, cancels the job and clears
                            // the bar. After a completed hold this is skipped, so the job's own
                            // 120 ms reset still runs.
                            if (!completed) {
                                pressing = false
                                holdJob?.cancel()
                                progress = 0.0f
                            }
                            // Cleared so the next gesture starts fresh.
                            completed = false
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                Canvas(modifier = Modifier.matchParentSize()) {
                    // The ring is inset 10 dp on every side, so its radius is (minDimension − 20
                    // dp) / 2 with a 1 dp stroke.
                    val inset = 10.0.dp.toPx()
                    drawCircle(
                        ringColor.copy(alpha = if (pressing) 0.180000f else ringAlpha),
                        (size.minDimension - inset * 2.000000f) / 2.000000f,
                        center = center,
                        style = androidx.compose.ui.graphics.drawscope.Stroke(
                            1.000000f.dp.toPx(),
                        ),
                    )
                }
                AppIcon(
                    AppIcons.stop,
                    "长按结束睡眠",
                    tint = iconColor,
                    size = SleepDimens.StopIcon,
                )
            }
        }
        Text(
            text = "长按结束",
            color = textColor,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
            modifier = Modifier.padding(top = 12.0.dp),
        )
    }
}
