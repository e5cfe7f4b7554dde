/*
 * Builds the home route: it reads state and one-shot effects from HomeViewModel, passes screen
 * events back to it, and turns some events into navigation. Sleep and nap starts take several
 * steps. Choosing Sleep or Nap opens the time picker, and confirming stores a pending
 * SleepLaunchRequest and asks the sleep-start gate. Only the gate's ready callback starts the
 * session, reports OnStartForMini and navigates to the sleep screen. Separately, a reopen flag in
 * this back-stack entry's saved state rebuilds an assistant selection from saved keys and shows
 * the picker again.
 */
package com.jalvirix.rumian.feature.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.jalvirix.rumian.app.navigation.AppRoute
import com.jalvirix.rumian.app.navigation.navigateSingleTop
import com.jalvirix.rumian.app.navigation.navigateToRecommendedContent
import com.jalvirix.rumian.capability.alarm.NapDurationPolicy
import com.jalvirix.rumian.core.ui.components.LocalToastController
import com.jalvirix.rumian.feature.sleep.optimization.SleepStartGateDialogs
import com.jalvirix.rumian.feature.sleep.optimization.rememberSleepStartGate
import kotlinx.coroutines.flow.collectLatest
import java.time.LocalTime

@Composable
fun HomeRoute(
    navController: NavHostController,
    viewModel: HomeViewModel = hiltViewModel()
) {
    // Collected with the lifecycle, so while the route is stopped the UI does not update from
    // these flows.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The effect keyed on this value does the navigation, so the UI never acts on it directly.
    val selectedRecommendItem by viewModel.selectedRecommendItem.collectAsStateWithLifecycle()
    val toastController = LocalToastController.current

    // Picker visibility and the chosen mini use rememberSaveable, so they survive activity
    // recreation. The pending request fields below use remember and are not restored.
    var showSleepTimePicker by rememberSaveable { mutableStateOf(false) }
    var sleepMiniSelection by rememberSaveable { mutableStateOf<MiniItem?>(null) }
    // These two fields are only set between the picker's confirm and the gate's answer, and they
    // carry the request across the gate's dialogs.
    var pendingSleepRequest by remember { mutableStateOf<SleepLaunchRequest?>(null) }
    var pendingSleepMini by remember { mutableStateOf<MiniItem?>(null) }
    // onReady does nothing if no request is pending, so a ready signal after the request was
    // cleared starts nothing. OnStartForMini goes straight to the view model here, not through the
    // HomeScreen handler, so it does not reopen the picker.
    val sleepStartGate = rememberSleepStartGate(
        onReady = {
            val request = pendingSleepRequest ?: return@rememberSleepStartGate
            val mini = pendingSleepMini ?: uiState.selectedMini
            pendingSleepRequest = null
            pendingSleepMini = null
            viewModel.startSleepSession(request)
            viewModel.onEvent(HomeUiEvent.OnStartForMini(mini))
            navController.navigateSingleTop(AppRoute.Sleep.route)
        },
        onPermissionDenied = {
            pendingSleepRequest = null
            pendingSleepMini = null
            showSleepTimePicker = false
            toastController.show("未开启录音权限，无法开始睡眠监测")
        }
    )

    // Runs each time the route enters composition. It sends OnEnter first, then handles effects
    // for as long as the route stays composed.
    LaunchedEffect(Unit) {
        viewModel.onEvent(HomeUiEvent.OnEnter)
        viewModel.effect.collectLatest { effect ->
            when (effect) {
                is HomeUiEffect.ShowToast -> toastController.show(effect.message)
                is HomeUiEffect.NavigateToPlayer -> navController.navigateSingleTop(
                    AppRoute.Player.createRoute(
                        type = effect.type,
                        id = effect.id
                    )
                )
            }
        }
    }

    // This is the back-stack entry on top at composition time. If there is none, the handle is
    // null and the reopen effect does nothing.
    val assistantBackStackEntry = navController.currentBackStackEntry
    val assistantSavedStateHandle = assistantBackStackEntry?.savedStateHandle
    // The collection restarts when the handle or either mini value changes, so the mode worked out
    // inside always uses current values.
    LaunchedEffect(assistantSavedStateHandle, uiState.selectedMini, sleepMiniSelection) {
        assistantSavedStateHandle?.getStateFlow(KEY_SLEEP_ASSISTANT_REOPEN_PICKER, false)?.collect { reopen ->
            if (!reopen) return@collect
            // An explicit picker choice wins over the view model's mini, and anything other than
            // Nap is treated as Sleep.
            val mode = if ((sleepMiniSelection ?: uiState.selectedMini) == MiniItem.Nap) {
                SleepLaunchMode.Nap
            } else {
                SleepLaunchMode.Sleep
            }
            // An unknown or missing kind name gives a null assistantKind instead of throwing from
            // valueOf.
            val kindName = assistantSavedStateHandle.get<String>(KEY_SLEEP_ASSISTANT_KIND)
            val selectionUi = SleepAssistantSelectionUi(
                recommendId = assistantSavedStateHandle.get<Long>(KEY_SLEEP_ASSISTANT_RECOMMEND_ID),
                bizScene = assistantSavedStateHandle.get<String>(KEY_SLEEP_ASSISTANT_BIZ_SCENE),
                recommendTargetType = assistantSavedStateHandle.get<Int>(KEY_SLEEP_ASSISTANT_TARGET_TYPE),
                recommendContentId = assistantSavedStateHandle.get<Long>(KEY_SLEEP_ASSISTANT_CONTENT_ID),
                assistantKind = kindName?.let { name ->
                    runCatching { SleepAssistantContentKind.valueOf(name) }.getOrNull()
                },
                title = assistantSavedStateHandle.get<String>(KEY_SLEEP_ASSISTANT_TITLE) ?: "睡眠助手",
                subtitle = assistantSavedStateHandle.get<String>(KEY_SLEEP_ASSISTANT_SUBTITLE)
                    ?: "选择白噪音 / 故事 / 冥想",
                cover = assistantSavedStateHandle.get<String>(KEY_SLEEP_ASSISTANT_COVER),
                coverResourceType = assistantSavedStateHandle.get<String>(KEY_SLEEP_ASSISTANT_COVER_RESOURCE_TYPE),
                coverResourceId = assistantSavedStateHandle.get<Long>(KEY_SLEEP_ASSISTANT_COVER_RESOURCE_ID),
                coverVersion = assistantSavedStateHandle.get<Int>(KEY_SLEEP_ASSISTANT_COVER_VERSION),
                audioUrl = assistantSavedStateHandle.get<String>(KEY_SLEEP_ASSISTANT_AUDIO_URL)
            )
            // This hands the rebuilt selection to the view model for this mode, and the picker's
            // quick card reads it back through uiState.selectionOf for the same mode.
            viewModel.applySleepAssistantSelection(mode, selectionUi)
            // An existing Sleep/Nap choice is kept; the mini is only filled in from the mode when
            // nothing was chosen.
            if (sleepMiniSelection == null) {
                sleepMiniSelection = if (mode == SleepLaunchMode.Nap) MiniItem.Nap else MiniItem.Sleep
            }
            showSleepTimePicker = true
            // The flag is cleared in the same pass. The collection that restarts because of the
            // key change at the line above then sees false and skips, and the selection is not
            // applied twice.
            assistantSavedStateHandle[KEY_SLEEP_ASSISTANT_REOPEN_PICKER] = false
        }
    }

    // 选中推荐项后跳转到对应内容
    LaunchedEffect(selectedRecommendItem) {
        val selected = selectedRecommendItem ?: return@LaunchedEffect
        navController.navigateToRecommendedContent(
            contentType = selected.contentType,
            contentId = selected.contentId,
            parentContentType = selected.parentContentType
        )
        // The item goes back to the view model only after navigating. If the value is null when
        // the effect runs again, the early return makes it a no-op.
        viewModel.consumeSelectedRecommendItem()
    }

    HomeScreen(state = uiState) { event ->
        when (event) {
            is HomeUiEvent.OnMiniSelected -> {
                // The selection is always forwarded first, and navigation or the picker follows
                // depending on the item.
                viewModel.onEvent(event)
                when (event.item) {
                    MiniItem.Flow -> openAlarmReminder(navController)
                    MiniItem.BedtimeRitual -> openSleepRitual(navController)
                    MiniItem.Breathwork -> navController.navigateSingleTop(AppRoute.Discover.createRoute("breathing"))
                    // Sleep and Nap only open the picker here. The session starts later, through
                    // the gate.
                    MiniItem.Sleep,
                    MiniItem.Nap -> {
                        sleepMiniSelection = event.item
                        viewModel.ensureSleepAssistantSelection(

                            if (event.item == MiniItem.Nap) SleepLaunchMode.Nap else SleepLaunchMode.Sleep
                        )

                        showSleepTimePicker = true
                    }

                    else -> Unit
                }
            }
            is HomeUiEvent.OnStartForMini -> {
                // Flow and BedtimeRitual are forwarded and then navigate. Breathwork navigates
                // without telling the view model.
                when (event.item) {
                    MiniItem.Flow -> {
                        viewModel.onEvent(event)
                        openAlarmReminder(navController)
                    }

                    MiniItem.BedtimeRitual -> {
                        viewModel.onEvent(event)
                        openSleepRitual(navController)
                    }

                    MiniItem.Breathwork -> navController.navigateSingleTop(AppRoute.Discover.createRoute("breathing"))
                    // Sleep and Nap are not forwarded here. The gate's onReady forwards
                    // OnStartForMini after the gate allows the start.
                    MiniItem.Sleep, MiniItem.Nap -> {
                        sleepMiniSelection = event.item
                        viewModel.ensureSleepAssistantSelection(
                            if (event.item == MiniItem.Nap) SleepLaunchMode.Nap else SleepLaunchMode.Sleep
                        )
                        showSleepTimePicker = true
                    }
                    else -> viewModel.onEvent(event)
                }
            }
            is HomeUiEvent.OnClickRecommendMore -> {
                // Example: "TOPIC_42" gives 42 and opens topic detail. "FOR_YOU" does not parse,
                // and "TOPIC_0" fails the > 0 test, so both open the generic list. A bare "42"
                // also opens topic 42, because removePrefix leaves it as it is.
                val topicId = event.sectionCode.removePrefix("TOPIC_").toLongOrNull()
                if (topicId != null && topicId > 0) {
                    navController.navigateSingleTop(
                        AppRoute.TopicDetail.createRoute(
                            topicId = topicId,
                            title = event.sectionTitle,
                            subtitle = recommendSectionSubTitle(event.sectionCode)
                        )
                    )
                } else {
                    navController.navigateSingleTop(
                        AppRoute.RecommendMore.createRoute(
                            bizScene = event.bizScene,
                            sectionCode = event.sectionCode,
                            sectionTitle = event.sectionTitle,
                            sectionSubTitle = recommendSectionSubTitle(event.sectionCode)
                        )
                    )
                }
            }
            else -> viewModel.onEvent(event)
        }
    }

    // The default alarm is eight hours from now, rounded down to five minutes. For example, 23:17
    // becomes 07:17 and then 07:15, with LocalTime wrapping past midnight. It is only the starting
    // value; saved hour and minute values take priority when restored.
    val defaultSleepTime = remember { LocalTime.now().plusHours(8).let { it.withMinute((it.minute / 5) * 5) } }
    // The alarm toggle starts on. Its current value feeds both the picker's initial state and the
    // request's alarmEnabled.
    var showNapSheet by rememberSaveable { mutableStateOf(true) }
    var hour by rememberSaveable { mutableIntStateOf(defaultSleepTime.hour) }
    var minute by rememberSaveable { mutableIntStateOf(defaultSleepTime.minute) }
    // The nap length starts at 20 minutes. Later values pass through NapDurationPolicy.sanitize
    // before they are stored.
    var duration by rememberSaveable { mutableIntStateOf(20) }

    // This resolves the mode the same way as the picker's confirm, so the quick card and the
    // launched request use the same selection.
    val pickerMini = sleepMiniSelection ?: uiState.selectedMini
    val pickerMode = if (pickerMini == MiniItem.Nap) SleepLaunchMode.Nap else SleepLaunchMode.Sleep
    // The selection may be null, in which case the quick card shows fixed fallback labels.
    // Dismissing clears the picker's mini so the next open falls back to the view model's. The
    // quick card opens the sleep-assistant screen in select mode for the current mode.
    val pickerSelection = uiState.selectionOf(pickerMode)
    // On confirm, the request is built from the selection for the resolved mode. A nap length is
    // included only in Nap mode, and alarmEnabled comes from the nap-sheet flag. The picker
    // state is cleared before the gate is asked, so the dialog closes whatever the gate decides.
    SleepTimePickerDialog(
        visible = showSleepTimePicker,
        mini = pickerMini,
        quickTitle = pickerSelection?.title ?: "睡眠助手",
        quickSubtitle = pickerSelection?.sleepAidTypeLabel() ?: "助眠内容",
        quickImageUrl = pickerSelection?.cover,
        quickCoverType = pickerSelection?.coverResourceType,
        quickImageId = pickerSelection?.coverResourceId,
        quickImageVersion = pickerSelection?.coverVersion,
        onDismiss = {
            showSleepTimePicker = false
            sleepMiniSelection = null
        },
        initialAlarmEnabled = showNapSheet,
        initialAlarmHour = hour,
        initialAlarmMinute = minute,
        initialNapMinutes = duration,
        onQuickClick = {
            navController.navigateSingleTop(AppRoute.SleepAssistant.createRoute(
                selectMode = true,
                mode = pickerMode
            ))
        },
        onPickerStateChange = { napSheet, h, m, nap ->
            showNapSheet = napSheet
            hour = h
            minute = m
            duration = NapDurationPolicy.sanitize(nap)
        },
        onStartSleep = { napSheet, h, m, nap ->
            val mini = sleepMiniSelection ?: uiState.selectedMini
            val mode = if (mini == MiniItem.Nap) SleepLaunchMode.Nap else SleepLaunchMode.Sleep
            val selection = uiState.selectionOf(mode)
            pendingSleepRequest = SleepLaunchRequest(
                mode = mode,
                alarmEnabled = napSheet,
                alarmHour24 = h,
                alarmMinute = m,
                napMinutes = if (mode == SleepLaunchMode.Nap) NapDurationPolicy.sanitize(nap) else null,
                recommendId = selection?.recommendId,
                recommendTargetType = selection?.recommendTargetType,
                recommendContentId = selection?.recommendContentId,
                assistantKind = selection?.assistantKind,
                title = selection?.title,
                subtitle = selection?.subtitle,
                cover = selection?.cover,
                coverResourceType = selection?.coverResourceType,
                coverResourceId = selection?.coverResourceId,
                coverVersion = selection?.coverVersion,
                audioUrl = selection?.audioUrl
            )
            pendingSleepMini = mini
            sleepMiniSelection = null
            showSleepTimePicker = false
            sleepStartGate.requestStart()
        }
    )

    // Both callbacks drop the pending request, so a later onReady starts nothing. The second one
    // also opens sleep optimization.
    SleepStartGateDialogs(
        sleepStartGate,
        "权限申请说明",
        "取消",
        {
            // Only the pending fields are cleared; the route stays where it is.
            pendingSleepRequest = null
            pendingSleepMini = null
        },
        {
            pendingSleepRequest = null
            pendingSleepMini = null
            // The pending fields are cleared before navigating, so returning to this route cannot
            // start the old request.
            navController.navigateSingleTop(AppRoute.SleepOptimization.route)
        }
    )
}

/**
 * Both helpers navigate single-top, so a repeated tap does not stack the same screen twice.
 */
private fun openAlarmReminder(controller: NavHostController) {
    controller.navigateSingleTop(AppRoute.AlarmReminder.route)
}

private fun openSleepRitual(controller: NavHostController) {
    controller.navigateSingleTop(AppRoute.SleepRitual.route)
}

/**
 * Maps a known section code to a fixed subtitle. Any other code, topic codes included, gets an
 * empty subtitle.
 */
private fun recommendSectionSubTitle(sectionCode: String): String = when (sectionCode) {
    "NAP_NOW" -> "现在适合小憩的内容"
    "FALL_ASLEEP" -> "帮助放松身心，更快进入睡眠"
    "WAKE_GENTLY" -> "轻柔唤醒，慢慢恢复状态"
    "SLEEP_TONIGHT" -> "今晚适合你的助眠内容"
    "CALM_DOWN" -> "调节情绪，提升幸福感"
    "POWER_NAP" -> "适合短暂休息，恢复精神"
    "MORNING_RESET" -> "轻松醒脑，开启新一天"
    "MORNING_STORY" -> "用柔和内容开始今天"
    "DAY_STRESS" -> "缓解白天紧张和疲惫"
    "FOR_YOU" -> "根据你的使用习惯精选推荐"
    else -> ""
}

/**
 * Only the reopen flag is watched as a flow. The other keys are read once with get after it turns
 * true, and a missing key gives null or a fixed default.
 */
private const val KEY_SLEEP_ASSISTANT_REOPEN_PICKER = "sleep_assistant_reopen_picker"
private const val KEY_SLEEP_ASSISTANT_RECOMMEND_ID = "sleep_assistant_recommend_id"
private const val KEY_SLEEP_ASSISTANT_BIZ_SCENE = "sleep_assistant_biz_scene"
private const val KEY_SLEEP_ASSISTANT_TARGET_TYPE = "sleep_assistant_target_type"
private const val KEY_SLEEP_ASSISTANT_CONTENT_ID = "sleep_assistant_content_id"
private const val KEY_SLEEP_ASSISTANT_KIND = "sleep_assistant_kind"
private const val KEY_SLEEP_ASSISTANT_TITLE = "sleep_assistant_title"
private const val KEY_SLEEP_ASSISTANT_SUBTITLE = "sleep_assistant_subtitle"
private const val KEY_SLEEP_ASSISTANT_COVER = "sleep_assistant_cover"
private const val KEY_SLEEP_ASSISTANT_COVER_RESOURCE_TYPE = "sleep_assistant_cover_resource_type"
private const val KEY_SLEEP_ASSISTANT_COVER_RESOURCE_ID = "sleep_assistant_cover_resource_id"
private const val KEY_SLEEP_ASSISTANT_COVER_VERSION = "sleep_assistant_cover_version"
private const val KEY_SLEEP_ASSISTANT_AUDIO_URL = "sleep_assistant_audio_url"
