/*
 * Runs the screen shown before sleep recording starts. It draws a dark background with a record
 * button and a "later" link, and opens a wake-up time picker over it straight away. Confirming the
 * picker saves a launch request, and a start gate then either starts the session through the view
 * model or ends the attempt. The view model's effects and a saved-state flag, set on this back
 * stack entry when returning from the assistant picker, feed back into the same picker state. A
 * helper at the end removes the assistant selection payload keys from a SavedStateHandle.
 */
package com.jalvirix.rumian.feature.sleep.record

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.jalvirix.rumian.R
import com.jalvirix.rumian.app.navigation.AppRoute
import com.jalvirix.rumian.app.navigation.navigateSingleTop
import com.jalvirix.rumian.capability.alarm.NapDurationPolicy
import com.jalvirix.rumian.core.ui.components.LocalToastController
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.feature.home.MiniItem
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import com.jalvirix.rumian.feature.home.SleepTimePickerDialog
import com.jalvirix.rumian.feature.home.sleepAidTypeLabel
import com.jalvirix.rumian.feature.sleep.optimization.SleepStartGateDialogs
import com.jalvirix.rumian.feature.sleep.optimization.rememberSleepStartGate
import kotlinx.coroutines.flow.collectLatest
import java.time.LocalTime

/**
 * Keys on this back stack entry's SavedStateHandle: one reopen flag plus twelve selection payload
 * entries, and the twelve are removed together by clearSleepAssistantSelectionPayload.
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

/**
 * Composes the whole setup flow: the background, the time picker dialog and the gate dialogs all
 * share the local state declared at the top, so the callbacks below only flip flags and the
 * pending request.
 */
@Composable
fun SleepRecordSetupRoute(
    navController: NavHostController,
    onExit: () -> Unit,
    onNavigateToSleep: () -> Unit,
    viewModel: SleepRecordSetupViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val toastController = LocalToastController.current
    val launchMode = SleepLaunchMode.Sleep
    // Saveable and true at first, so the picker opens on entry and stays open or closed across
    // recreation; the raw state object is kept because the return collector needs to write it.
    val showSleepTimePickerState = rememberSaveable { mutableStateOf(true) }
    var showSleepTimePicker by showSleepTimePickerState

    // Plain remember, not saveable: a request held while the gate is pending does not survive
    // activity recreation.
    var pendingSleepStartRequest by remember { mutableStateOf<SleepLaunchRequest?>(null) }
    // Default wake-up time: eight hours from now, rounded down to five minutes.
    val defaultAlarmTime = remember {
        // LocalTime wraps past midnight, so 22:37 plus eight hours gives 06:37.
        val now = LocalTime.now().plusHours(8L)
        // Integer division floors the minute; for example 37 / 5 * 5 = 35, so 06:37 becomes 06:35,
        // and seconds are left as they are.
        val minuteAligned = now.minute / 5 * 5
        now.withMinute(minuteAligned)
    }
    var alarmEnabled by rememberSaveable { mutableStateOf(true) }
    var alarmHour by rememberSaveable { mutableIntStateOf(defaultAlarmTime.hour) }
    var alarmMinute by rememberSaveable { mutableIntStateOf(defaultAlarmTime.minute) }
    // Only fed back to the picker as its initial nap value; the start request below always sends
    // napMinutes as null.
    var napDuration by rememberSaveable { mutableIntStateOf(20) }

    // Both gate callbacks and both gate dialog actions go through this, so a cancelled attempt
    // never leaves a stale request for a later onReady.
    fun clearPendingSleepStart() {
        pendingSleepStartRequest = null
    }

    fun startPendingSleepSession() {
        // Returns silently when nothing is pending, so a stray onReady with no request starts
        // nothing.
        val request = pendingSleepStartRequest ?: return
        // Cleared before the view model call, so a repeated onReady finds null and cannot start a
        // second session.
        clearPendingSleepStart()
        viewModel.startSleepSession(request)
    }

    // The gate's outcome decides what happens to the pending request: ready starts it, while a
    // denied recording permission drops it, keeps the picker closed and shows a toast.
    val optimizationGateState = rememberSleepStartGate(
        onReady = { startPendingSleepSession() },
        onPermissionDenied = {
            clearPendingSleepStart()
            showSleepTimePicker = false
            toastController.show("未开启录音权限，无法开始睡眠监测")
        },
    )

    RememberSystemBarStyle(SystemBarState.default(RitualBg))

    val isSheetVisible = showSleepTimePicker || optimizationGateState.showAudioPermissionExplain
    // Back only exits when neither the picker nor the permission explanation is up, and never
    // while a session is starting.
    BackHandler(enabled = !isSheetVisible) {
        if (!uiState.isStartingSleepSession) {
            onExit()
        }
    }

    // Keyed on Unit, so the default assistant selection is requested once each time this route
    // enters composition.
    LaunchedEffect(Unit) {
        viewModel.ensureSleepAssistantSelection(launchMode)
    }
    LaunchedEffect(Unit) {
        // collectLatest cancels the handling of one effect if a newer one arrives while it is
        // still suspended.
        viewModel.effect.collectLatest { effect ->
            handleSleepRecordSetupEffect(
                effect = effect,
                onNavigateToSleep = onNavigateToSleep,
                toastController = toastController,
            )
        }
    }
    // Null when there is no current entry; the effect below restarts whenever this handle changes.
    val currentRouteSavedStateHandle = navController.currentBackStackEntry?.savedStateHandle
    LaunchedEffect(currentRouteSavedStateHandle, launchMode) {
        val savedStateHandle = currentRouteSavedStateHandle ?: return@LaunchedEffect
        // The flow starts with false when the key is absent, so the collector also receives an
        // initial false, which it ignores.
        savedStateHandle.getStateFlow(KEY_SLEEP_ASSISTANT_REOPEN_PICKER, false).collect(
            SleepAssistantReturnCollector(
                savedStateHandle = savedStateHandle,
                viewModel = viewModel,
                mode = launchMode,
                scope = this,
                showSleepTimePicker = showSleepTimePickerState,
            )
        )
    }

    val selection = uiState.selectionOf(launchMode)
    val isStarting = uiState.isStartingSleepSession
    // The record button is hidden while either sheet covers the screen, so it cannot reopen the
    // picker on top of itself.
    SleepRecordSetupBackground(
        canRecord = !showSleepTimePicker && !optimizationGateState.showAudioPermissionExplain,
        isStarting = isStarting,
        onRecord = { if (!uiState.isStartingSleepSession) showSleepTimePicker = true },
        onLater = { if (!uiState.isStartingSleepSession) onExit() },
    )

    // Fallback labels are shown in the picker's quick card when no assistant is selected yet.
    val previewTitle = selection?.title ?: "睡眠助手"
    val previewSubtitle = selection?.sleepAidTypeLabel() ?: "助眠内容"
    SleepTimePickerDialog(
        visible = showSleepTimePicker,
        mini = MiniItem.Sleep,
        quickTitle = previewTitle,
        quickSubtitle = previewSubtitle,
        quickImageUrl = selection?.cover,
        quickCoverType = selection?.coverResourceType,
        quickImageId = selection?.coverResourceId,
        quickImageVersion = selection?.coverVersion,
        onDismiss = {
            showSleepTimePicker = false
            clearPendingSleepStart()
        },
        initialAlarmEnabled = alarmEnabled,
        initialAlarmHour = alarmHour,
        initialAlarmMinute = alarmMinute,
        initialNapMinutes = napDuration,
        onQuickClick = {
            navController.navigateSingleTop(AppRoute.SleepAssistant.createRoute(selectMode = true, mode = launchMode))
        },
        onPickerStateChange = { enabled, hour, minute, duration ->
            alarmEnabled = enabled
            alarmHour = hour
            alarmMinute = minute
            napDuration = NapDurationPolicy.sanitize(duration)
        },
        onStartSleep = { enabled, hour, minute, _ ->
            val currentSelection = viewModel.getSleepAssistantSelection(launchMode)
            pendingSleepStartRequest = SleepLaunchRequest(
                mode = launchMode,
                alarmEnabled = enabled,
                alarmHour24 = hour,
                alarmMinute = minute,
                napMinutes = null,
                recommendId = currentSelection?.recommendId,
                recommendTargetType = currentSelection?.recommendTargetType,
                recommendContentId = currentSelection?.recommendContentId,
                assistantKind = currentSelection?.assistantKind,
                title = currentSelection?.title,
                subtitle = currentSelection?.subtitle,
                cover = currentSelection?.cover,
                coverResourceType = currentSelection?.coverResourceType,
                coverResourceId = currentSelection?.coverResourceId,
                coverVersion = currentSelection?.coverVersion,
                audioUrl = currentSelection?.audioUrl,
            )
            showSleepTimePicker = false
            optimizationGateState.requestStart()
        },
    )

    // Dismissing the permission prompt drops the request and reopens the picker; choosing
    // optimization also drops it before navigating away.
    SleepStartGateDialogs(
        state = optimizationGateState,
        onPermissionDismiss = {
            clearPendingSleepStart()
            showSleepTimePicker = true
        },
        onOpenOptimization = {
            clearPendingSleepStart()
            navController.navigateSingleTop(AppRoute.SleepOptimization.route)
        },
    )
}

/**
 * Static backdrop: the "later" text at the top right, artwork and captions, and at the bottom
 * either the starting hint, the record button or nothing.
 */
@Composable
private fun SleepRecordSetupBackground(
    canRecord: Boolean,
    isStarting: Boolean,
    onRecord: () -> Unit,
    onLater: () -> Unit,
) {
    // Background comes before the inset paddings, so the colour also fills behind the status and
    // navigation bars while the content stays inside them.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(RitualBg)
            .statusBarsPadding()
            .navigationBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Custom source with no indication: the text shows no ripple, and the clip only
                // bounds the touch shape.
                val laterInteractionSource = remember { MutableInteractionSource() }
                Text(
                    text = "稍后",
                    modifier = Modifier
                        .clip(RoundedCornerShape(18.dp))
                        .clickable(
                            interactionSource = laterInteractionSource,
                            indication = null,
                            enabled = !isStarting,
                            onClick = onLater,
                        )
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    color = RitualSubText,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            Image(
                painter = painterResource(R.drawable.img_ritual_chandelier),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .size(width = 260.dp, height = 204.dp),
                contentScale = ContentScale.Fit,
            )

            Spacer(modifier = Modifier.height(14.dp))
            Text(
                text = "准备入睡",
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = RitualText.copy(alpha = 0.88f),
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Medium),
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = "设置好今晚的睡眠记录",
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = RitualSubText.copy(alpha = 0.82f),
                style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Normal),
                textAlign = TextAlign.Center,
            )

            // Weighted spacer takes the remaining height, pushing the hint or button to the bottom
            // above the 28 dp gap.
            Spacer(modifier = Modifier.weight(1f))

            // The starting hint takes priority; when not starting and canRecord is false, the
            // bottom area stays empty.
            if (isStarting) {
                StartingSleepHint(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 28.dp),
                )
            } else if (canRecord) {
                RecordSleepButton(
                    text = "记录睡眠",
                    onClick = onRecord,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                )
            }

            Spacer(modifier = Modifier.height(28.dp))
        }
    }
}

/**
 * White pill at 92% of the width; a 26 dp corner on a 52 dp height makes the ends fully round.
 */
@Composable
private fun RecordSleepButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered per composition so the clickable keeps one interaction source across
    // recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .fillMaxWidth(0.92f)
            .height(52.dp)
            .background(color = Color.White, shape = RoundedCornerShape(26.dp))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = RitualBg,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
        )
    }
}

/**
 * Draws a 52 dp pill in nearly opaque white in the same slot as the record button, with no content
 * inside.
 */
@Composable
private fun StartingSleepHint(
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.height(52.dp),
        shape = RoundedCornerShape(26.dp),
        color = Color.White.copy(alpha = 0.92f),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
    ) {
    }
}

/**
 * RitualBg is also the system bar colour and the record button's text colour, so changing it
 * affects all three.
 */
private val RitualBg = Color(0xFF111722)
private val RitualText = Color(0xFFE7E7EE)
private val RitualSubText = Color(0xFF747681)

/**
 * Removes each of the twelve payload keys from the handle but leaves the reopen flag in place;
 * remove works by key, so the type arguments do not filter anything.
 */
internal fun clearSleepAssistantSelectionPayload(savedStateHandle: SavedStateHandle) {
    savedStateHandle.remove<String>(KEY_SLEEP_ASSISTANT_RECOMMEND_ID)
    savedStateHandle.remove<String>(KEY_SLEEP_ASSISTANT_TITLE)
    savedStateHandle.remove<String?>(KEY_SLEEP_ASSISTANT_SUBTITLE)
    savedStateHandle.remove<String>(KEY_SLEEP_ASSISTANT_TARGET_TYPE)
    savedStateHandle.remove<String>(KEY_SLEEP_ASSISTANT_CONTENT_ID)
    savedStateHandle.remove<String>(KEY_SLEEP_ASSISTANT_COVER)
    savedStateHandle.remove<String>(KEY_SLEEP_ASSISTANT_COVER_RESOURCE_TYPE)
    savedStateHandle.remove<String>(KEY_SLEEP_ASSISTANT_COVER_RESOURCE_ID)
    savedStateHandle.remove<String>(KEY_SLEEP_ASSISTANT_COVER_VERSION)
    savedStateHandle.remove<String>(KEY_SLEEP_ASSISTANT_AUDIO_URL)
    savedStateHandle.remove<String>(KEY_SLEEP_ASSISTANT_KIND)
    savedStateHandle.remove<Int?>(KEY_SLEEP_ASSISTANT_BIZ_SCENE)
}
