/*
 * Builds the app's root screen: it gathers state flows from AppRootViewModel and the current
 * back-stack route, and from them picks the theme, the bottom navigation, a docked or floating
 * mini player, and overlay sheets and dialogs. Until access is resolved, only a blank background
 * is drawn. After that, a NavHost starts on Home or Login. Several effects wait for the graph to
 * report ready and then keep navigation in step with access, a launch report id and interruption
 * effects. Preview sheets, the interruption sheet and the too-short dialog send user actions back
 * to the view model and, for some actions, navigate.
 */
package com.jalvirix.rumian.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.jalvirix.rumian.app.bottomplayer.BottomPlayerController
import com.jalvirix.rumian.app.bottomplayer.BottomPlayerPlacement
import com.jalvirix.rumian.app.bottomplayer.OfficialMixPreviewBottomSheet
import com.jalvirix.rumian.app.navigation.AppRoute
import com.jalvirix.rumian.app.navigation.SleepBottomNavigation
import com.jalvirix.rumian.app.navigation.navigateSingleTop
import com.jalvirix.rumian.app.navigation.navigateToTopLevel
import com.jalvirix.rumian.app.navigation.routeBase
import com.jalvirix.rumian.app.navigation.themePolicy
import com.jalvirix.rumian.app.navigation.toThemeMode
import com.jalvirix.rumian.capability.playback.preview.SoundPreviewUi
import com.jalvirix.rumian.core.ui.components.LocalToastController
import com.jalvirix.rumian.core.ui.components.ToastProvider
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.core.ui.theme.SleepTheme
import com.jalvirix.rumian.feature.discover.DiscoverVipPreviewBottomSheet
import com.jalvirix.rumian.feature.discover.DiscoverVipPreviewUi
import com.jalvirix.rumian.feature.sleep.SleepImmersiveColors
import com.jalvirix.rumian.feature.sleep.SleepReportTooShortDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

/**
 * Page colours for the scaffold container. The assistant colour wins over this one when a route is
 * a sleep assistant route.
 */
private val SleepPageBlack = SleepImmersiveColors.Background
private val SleepAssistantPageBlack = SleepImmersiveColors.AssistantBackground

/**
 * Root composable. initialSleepReportId opens that report once, after access is granted. A
 * non-null initialSleepReportTooShortDurationMinutes shows the too-short prompt with the given
 * minimum, which defaults to 20 minutes.
 */
@Composable
fun AppRoot(
    initialSleepReportId: Long? = null,
    initialSleepReportTooShortDurationMinutes: Int? = null,
    initialSleepReportTooShortMinMinutes: Int = 20,
) {
    val navController = rememberNavController()
    // Shared by the root and both preview hosts, which read their sheet state from it and send
    // their actions to it.
    val rootViewModel: AppRootViewModel = hiltViewModel()
    val accessState by rootViewModel.accessState.collectAsStateWithLifecycle()
    val officialMixPreviewVisible by rootViewModel.officialMixPreviewVisible.collectAsStateWithLifecycle()
    val playbackErrorMessage by rootViewModel.playbackErrorMessage.collectAsStateWithLifecycle()
    val soundPreviewVisible by rootViewModel.soundPreviewVisible.collectAsStateWithLifecycle()
    val sleepRecordInterruptionPrompt by rootViewModel.sleepRecordInterruptionPrompt.collectAsStateWithLifecycle()
    val sleepRecordInterruptionLoading by rootViewModel.sleepRecordInterruptionLoading.collectAsStateWithLifecycle()
    val sleepReportTooShortPrompt by rootViewModel.sleepReportTooShortPrompt.collectAsStateWithLifecycle()
    // currentRoute stays null until the back stack has an entry, so every route check below is
    // written as a String? extension that must accept null.
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    val currentRouteBase = currentRoute.routeBase()
    val isSleepRoute = currentRoute.isSleepRoute()
    val isSleepRitualRoute = currentRoute.isSleepRitualRoute()
    val isSleepAssistantRoute = currentRoute.isSleepAssistantRoute()
    // The theme mode is worked out again from the route on every route change, and dynamic colour
    // is turned off so the app's own tokens always apply.
    SleepTheme(mode = currentRoute.themePolicy().toThemeMode(), dynamicColor = false) {
        val tokens = LocalSleepTokens.current
        // Discover is matched by its route base, so any variant of the Discover route keeps the
        // bar, while Home and Profile must match exactly.
        val showBottomNav = currentRoute == AppRoute.Home.route ||
            currentRouteBase == AppRoute.Discover.route ||
            currentRoute == AppRoute.Profile.route
        val showBottomPlayer = currentRoute == AppRoute.Home.route ||
            currentRouteBase == AppRoute.Discover.route ||
            currentRoute == AppRoute.Profile.route ||
            currentRoute == AppRoute.Favorite.route ||
            currentRoute == AppRoute.PlayHistory.route ||
            currentRoute == AppRoute.Playlist.route ||
            currentRoute.isPlaylistDetailRoute() ||
            isSleepRoute ||
            isSleepAssistantRoute
        // The colour is drawn behind the docked player and the nav column. For example, on
        // Discover it is tokens.surface0, and on any route without a bottom bar it falls back to
        // the theme background.
        val dockedPlayerUnderlayColor = when {
            currentRouteBase == AppRoute.Home.route || currentRouteBase == AppRoute.Profile.route ->
                tokens.bg2
            currentRouteBase == AppRoute.Discover.route ->
                tokens.surface0
            else ->
                MaterialTheme.colorScheme.background
        }

        // The early return leaves everything below out of composition while loading. Any later
        // return to Loading would also drop the remembered state below, including the start
        // destination and the ready flags.
        if (accessState == AppAccessState.Loading) {
            Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background))
            return@SleepTheme
        }
        val hasGrantedAccess = accessState == AppAccessState.Granted
        // The start destination is fixed from the first resolved access state. Later changes in
        // access go through the access effect below rather than through the NavHost
        // start.
        val initialStartDestination = remember {
            if (hasGrantedAccess) AppRoute.Home.route else AppRoute.Login.route
        }

        // This becomes true only through AppNavHost's onGraphReady callback. The effects that
        // navigate wait for it, so they never touch navController before its graph is set.
        var navGraphReady by remember { mutableStateOf(false) }
        // This latch makes the launch report navigation happen at most once, even when access or
        // readiness change afterwards.
        var sleepReportNavigated by remember { mutableStateOf(false) }

        // Wait for the first frame before reporting the app as foregrounded.
        LaunchedEffect(Unit) {
            withFrameNanos { }
            // The foreground call therefore happens no earlier than 700 ms after the first frame.
            // Because the effect is keyed on Unit, it runs once for as long as this part stays
            // composed.
            delay(700L)
            rootViewModel.onAppBecameForeground()
        }

        LaunchedEffect(initialSleepReportTooShortDurationMinutes, initialSleepReportTooShortMinMinutes) {
            // A null duration means no prompt was requested at launch. In that case nothing is
            // shown and the minimum is ignored.
            val durationMinutes = initialSleepReportTooShortDurationMinutes ?: return@LaunchedEffect
            rootViewModel.showSleepReportTooShortPrompt(
                recordDurationMinutes = durationMinutes,
                minRequiredMinutes = initialSleepReportTooShortMinMinutes
            )
        }

        // Keeps the back stack in line with the current access state once the graph exists.
        LaunchedEffect(navGraphReady, hasGrantedAccess) {
            if (!navGraphReady) return@LaunchedEffect
            // This reads navController.currentDestination directly instead of the composed
            // currentRoute, so the check sees the back stack as it is at the moment the effect
            // runs.
            val onLoginRoute = navController.currentDestination?.route == AppRoute.Login.route
            // When access is granted, the user is moved off Login to Home, Login leaving the stack
            // as it does on entering as guest. Without access, the user is moved onto Login over an
            // emptied stack, as logout does, so back from Login cannot return to a page that needs access.
            if (hasGrantedAccess && onLoginRoute) {
                navController.navigate(AppRoute.Home.route) {
                    popUpTo(AppRoute.Login.route) { inclusive = true }
                    launchSingleTop = true
                }
            } else if (!hasGrantedAccess && !onLoginRoute) {
                navController.navigate(AppRoute.Login.route) {
                    // Popping up to the graph id inclusively clears the whole stack before Login
                    // is pushed.
                    popUpTo(navController.graph.id) { inclusive = true }
                }
            }
        }

        LaunchedEffect(navGraphReady, initialSleepReportId, hasGrantedAccess, sleepReportNavigated) {
            // Because hasGrantedAccess is a key, a report id given while access is missing waits
            // here and opens as soon as access is granted.
            if (!hasGrantedAccess || !navGraphReady || sleepReportNavigated) return@LaunchedEffect
            val reportId = initialSleepReportId ?: return@LaunchedEffect
            navController.navigateSingleTop(AppRoute.SleepReport.createRoute(reportId))
            sleepReportNavigated = true
        }

        LaunchedEffect(navGraphReady) {
            if (!navGraphReady) return@LaunchedEffect
            // Collection starts only once the graph is ready. Each effect becomes a single-top
            // navigation to either the Sleep screen or the report whose id the effect carries.
            rootViewModel.sleepRecordInterruptionEffect.collectLatest { effect ->
                when (effect) {
                    SleepRecordInterruptionEffect.NavigateToSleep ->
                        navController.navigateSingleTop(AppRoute.Sleep.route)
                    is SleepRecordInterruptionEffect.NavigateToReport ->
                        navController.navigateSingleTop(AppRoute.SleepReport.createRoute(effect.reportId))
                }
            }
        }

        ToastProvider {
            val toastController = LocalToastController.current

            LaunchedEffect(playbackErrorMessage) {
                // Blank or whitespace-only messages are dropped. " Timeout " would show as
                // "Timeout".
                val message = playbackErrorMessage
                    ?.trim()
                    ?.takeIf { it.isNotBlank() }
                    ?: return@LaunchedEffect
                toastController.show(message = message)
                // Clearing the message after it is shown sets the key back to null. A later
                // identical message is then a change again and triggers a new toast.
                rootViewModel.clearPlaybackError()
            }

            Box(modifier = Modifier.fillMaxSize()) {
                // The assistant check comes first, so a route that matched both sleep and
                // assistant checks would take the assistant colour.
                val scaffoldContainerColor = when {
                    isSleepAssistantRoute -> SleepAssistantPageBlack
                    isSleepRoute || isSleepRitualRoute -> SleepPageBlack
                    else -> MaterialTheme.colorScheme.background
                }
                Scaffold(
                    modifier = Modifier.fillMaxSize(),
                    bottomBar = {
                        when {
                            // The when has only one branch, so any route without the bottom nav
                            // gets an empty bottom bar and no bottom padding from it.
                            showBottomNav -> Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(dockedPlayerUnderlayColor),
                            ) {
                                BottomPlayerController(
                                    navController = navController,
                                    visible = showBottomPlayer &&
                                        !officialMixPreviewVisible &&
                                        !soundPreviewVisible,
                                    placement = BottomPlayerPlacement.Docked
                                )
                                SleepBottomNavigation(
                                    currentRoute = currentRouteBase,
                                    onItemSelected = { item ->
                                        navController.navigateToTopLevel(item.route)
                                    }
                                )
                            }
                        }
                    },
                    containerColor = scaffoldContainerColor,
                    contentWindowInsets = WindowInsets(0, 0, 0, 0)
                ) { padding ->
                    AppNavHost(
                        navController = navController,
                        initialStartDestination = initialStartDestination,
                        onGraphReady = { navGraphReady = true },
                        contentPadding = padding
                    )
                }
                // The floating player covers routes that show the player but not the nav:
                // Favorite, PlayHistory, Playlist, playlist detail and the sleep assistant. Sleep
                // itself shows neither player.
                if (showBottomPlayer && !showBottomNav && !isSleepRoute) {
                    if (!officialMixPreviewVisible && !soundPreviewVisible) {
                        BottomPlayerController(
                            navController = navController,
                            modifier = Modifier.align(Alignment.BottomCenter),
                            visible = true,
                            placement = BottomPlayerPlacement.Floating,
                            false
                        )
                    }
                }
                // Upgrading from a preview first dismisses it and stops its playback, then opens
                // MemberPay. The sound preview below follows the same order.
                if (officialMixPreviewVisible) {
                    OfficialMixPreviewHost(
                        model = rootViewModel,
                        onOpenMemberPay = {
                            rootViewModel.dismissOfficialMixPreview(stopPlayback = true)
                            navController.navigateSingleTop(AppRoute.MemberPay.route)
                        }
                    )
                }
                if (soundPreviewVisible) {
                    SoundPreviewHost(
                        model = rootViewModel,
                        onOpenMemberPay = {
                            rootViewModel.dismissSoundPreview(stopPlayback = true)
                            navController.navigateSingleTop(AppRoute.MemberPay.route)
                        }
                    )
                }
                // The sheet is kept in composition and switched by show. Without access it stays
                // hidden even when a prompt exists.
                SleepRecordInterruptionBottomSheet(
                    show = hasGrantedAccess && sleepRecordInterruptionPrompt != null,
                    ui = sleepRecordInterruptionPrompt,
                    loading = sleepRecordInterruptionLoading,
                    onDismiss = rootViewModel::dismissSleepRecordInterruptionPrompt,
                    onEndClick = rootViewModel::endSleepRecordAndBuildReport,
                    onContinueClick = rootViewModel::continueSleepRecord
                )
                SleepReportTooShortDialog(
                    visible = sleepReportTooShortPrompt != null,
                    recordDurationMinutes = sleepReportTooShortPrompt?.recordDurationMinutes ?: 0,
                    minRequiredMinutes = sleepReportTooShortPrompt?.minRequiredMinutes ?: 20,
                    onDismiss = {
                        rootViewModel.dismissSleepReportTooShortPrompt()
                        navController.navigateToTopLevel(AppRoute.Home)
                    },
                    onConfirm = {
                        rootViewModel.dismissSleepReportTooShortPrompt()
                        navController.navigateToTopLevel(AppRoute.Home)
                    }
                )
            }
        }
    }
}

/**
 * Draws the official mix preview sheet from the view model's preview state. It draws nothing while
 * that state is null, even when the visibility flag is already true. Closing the sheet always
 * stops playback.
 */
@Composable
private fun OfficialMixPreviewHost(
    model: AppRootViewModel,
    onOpenMemberPay: () -> Unit
) {
    val previewState by model.officialMixPreviewState.collectAsStateWithLifecycle()
    val current = previewState ?: return

    OfficialMixPreviewBottomSheet(
        visible = true,
        state = current,
        onDismiss = { model.dismissOfficialMixPreview(stopPlayback = true) },
        onTogglePreview = { model.toggleOfficialMixPreview() },
        onUpgradeClick = onOpenMemberPay
    )
}

/**
 * Shows the sound preview through the Discover VIP sheet by turning each SoundPreviewUi into the
 * sheet's own model. It draws nothing while the state is null. Dismissing stops playback, and
 * replay is passed to the view model.
 */
@Composable
private fun SoundPreviewHost(
    model: AppRootViewModel,
    onOpenMemberPay: () -> Unit
) {
    val previewState by model.soundPreviewState.collectAsStateWithLifecycle()
    val current = previewState ?: return

    val vipPreviewState = current.toDiscoverVipPreviewUi()

    DiscoverVipPreviewBottomSheet(
        active = true,
        previewUi = vipPreviewState,
        onDismiss = { model.dismissSoundPreview(stopPlayback = true) },
        onReplayClick = { model.replaySoundPreview() },
        onUpgradeClick = onOpenMemberPay
    )
}

/**
 * This maps the sound preview onto the Discover sheet's model, with every field copied as it is.
 */
private fun SoundPreviewUi.toDiscoverVipPreviewUi(): DiscoverVipPreviewUi =
    DiscoverVipPreviewUi(
        soundId = soundId,
        title = title,
        iconCode = iconCode,
        colorHex = colorHex,
        totalSeconds = totalSeconds,
        remainingSeconds = remainingSeconds,
        isPlaying = isPlaying,
        isEnded = isEnded
    )

/**
 * Both sides go through routeBase, so the current route matches when its base equals the base of
 * the PlaylistDetail route.
 */
private fun String?.isPlaylistDetailRoute(): Boolean =
    routeBase() == AppRoute.PlaylistDetail.route.routeBase()

/**
 * Unlike the other checks, the Sleep route is compared as it stands and is not reduced by
 * routeBase first.
 */
private fun String?.isSleepRoute(): Boolean =
    routeBase() == AppRoute.Sleep.route

/**
 * The current route's base is computed once and then tested against five ritual and setup routes.
 * Three of these are used as given, and two are first reduced by routeBase.
 */
private fun String?.isSleepRitualRoute(): Boolean {
    val routeBase = routeBase()
    return routeBase == AppRoute.SleepRitual.route ||
        routeBase == AppRoute.SleepRitualFlow.route.routeBase() ||
        routeBase == AppRoute.SleepRitualSetup.route ||
        routeBase == AppRoute.SleepRecordSetup.route ||
        routeBase == AppRoute.SleepRitualTimer.route.routeBase()
}

/**
 * A null route gives whatever routeBase returns for null, and it matches only if that equals the
 * assistant route's base.
 */
private fun String?.isSleepAssistantRoute(): Boolean =
    routeBase() == AppRoute.SleepAssistant.route.routeBase()
