/*
 * Builds the app's navigation graph: a NavHost registers every route with its typed arguments and
 * defaults, and hands each destination's content to a screen function that receives the shared
 * NavHostController. Graph-wide transitions use shouldUseHorizontalPushTransition to give a listed
 * set of pages a horizontal slide on push and pop; every other page switches with no animation.
 * The Player destination overrides these with its own vertical slides. Below the graph, navigation
 * helpers either push a route or replace part of the back stack by popping up to a given route
 * inclusively, and one shared colour set styles the sleep-monitor timer sheet.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.jalvirix.rumian.feature.player.sheet.TimerBottomSheetColors
import com.jalvirix.rumian.feature.sleep.SleepImmersiveColors

/**
 * Length in milliseconds of the horizontal slide used by the graph-wide push and pop transitions.
 */
private const val PAGE_HORIZONTAL_SLIDE_DURATION_MS = 300
/**
 * Length in milliseconds of the Player's vertical slides, 60 ms longer than the horizontal page
 * slide.
 */
private const val PLAYER_VERTICAL_SLIDE_DURATION_MS = 360

/**
 * Only entries whose route matches one of these destinations get the horizontal slide; every other
 * destination falls through to EnterTransition.None or ExitTransition.None. The entry's route goes
 * through routeBase, and so do the argument-bearing routes such as PlaylistDetail, so both sides
 * are compared in the same form. A new page that should slide must be added to this chain.
 */
private fun shouldUseHorizontalPushTransition(entry: NavBackStackEntry): Boolean {
    val route = routeBase(entry.destination.route)
    return route == AppRoute.Favorite.route ||
        route == AppRoute.PlayHistory.route ||
        route == AppRoute.Playlist.route ||
        route == routeBase(AppRoute.PlaylistDetail.route) ||
        route == AppRoute.AlarmReminder.route ||
        route == routeBase(AppRoute.SleepAssistant.route) ||
        route == AppRoute.SleepOptimization.route ||
        route == AppRoute.SleepMonitorSettings.route ||
        route == AppRoute.SleepRitual.route ||
        route == AppRoute.SleepRitualSetup.route ||
        route == routeBase(AppRoute.SleepRitualFlow.route) ||
        route == routeBase(AppRoute.SleepRitualTimer.route) ||
        route == routeBase(AppRoute.BreathingSetup.route) ||
        route == AppRoute.BreathingGuideSettings.route ||
        route == routeBase(AppRoute.BreathingSession.route)
}

@Composable
fun AppNavGraph(
    navController: NavHostController,
    startDestination: String,
    modifier: Modifier = Modifier,
    onGraphReady: () -> Unit = {}
) {
    // Keyed on navController, so onGraphReady runs once when this composable enters composition
    // and again only if a different controller is passed in. It runs from a launched coroutine
    // rather than during composition.
    LaunchedEffect(navController) {
        onGraphReady()
    }
    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier,
        enterTransition = {
            if (shouldUseHorizontalPushTransition(targetState)) {
                slideIntoContainer(
                    AnimatedContentTransitionScope.SlideDirection.Left,
                    animationSpec = tween(PAGE_HORIZONTAL_SLIDE_DURATION_MS, easing = FastOutSlowInEasing)
                )
            } else {
                EnterTransition.None
            }
        },
        exitTransition = {
            if (shouldUseHorizontalPushTransition(targetState)) {
                slideOutOfContainer(
                    AnimatedContentTransitionScope.SlideDirection.Left,
                    animationSpec = tween(PAGE_HORIZONTAL_SLIDE_DURATION_MS, easing = FastOutSlowInEasing)
                )
            } else {
                ExitTransition.None
            }
        },
        popEnterTransition = {
            if (shouldUseHorizontalPushTransition(initialState)) {
                slideIntoContainer(
                    AnimatedContentTransitionScope.SlideDirection.Right,
                    animationSpec = tween(PAGE_HORIZONTAL_SLIDE_DURATION_MS, easing = FastOutSlowInEasing)
                )
            } else {
                EnterTransition.None
            }
        },
        popExitTransition = {
            if (shouldUseHorizontalPushTransition(initialState)) {
                slideOutOfContainer(
                    AnimatedContentTransitionScope.SlideDirection.Right,
                    animationSpec = tween(PAGE_HORIZONTAL_SLIDE_DURATION_MS, easing = FastOutSlowInEasing)
                )
            } else {
                ExitTransition.None
            }
        }
    ) {
        // Every destination below follows the same shape: the route string registers the
        // destination, and a screen function builds its content with the shared navController.
        composable(AppRoute.Login.route) {
            loginScreen(navController)
        }

        // redirect has no default, so any navigation to LoginRequired must supply it in the route.
        composable(
            route = AppRoute.LoginRequired.route,
            arguments = listOf(navArgument("redirect") { type = NavType.StringType })
        ) {
            loginRequiredScreen(navController)
        }

        composable(AppRoute.UserAgreement.route) {
            userAgreementScreen(navController)
        }

        composable(AppRoute.PrivacyPolicy.route) {
            privacyPolicyScreen(navController)
        }

        composable(AppRoute.MemberServiceAgreement.route) {
            memberServiceAgreementScreen(navController)
        }

        composable(AppRoute.Home.route) {
            homeScreen(navController)
        }

        composable(AppRoute.AlarmReminder.route) {
            alarmReminderScreen(navController)
        }

        // Discover is registered by routePattern rather than route. Because tab is optional with
        // an empty-string default, opening Discover without a tab gives "" rather than failing.
        composable(
            route = AppRoute.Discover.routePattern,
            arguments = listOf(navArgument("tab") {
                type = NavType.StringType
                defaultValue = ""
                nullable = true
            })
        ) {
            discoverScreen(navController)
        }

        // All four Search arguments are optional. When absent, keyword and tagName read as "",
        // tagId as 0L and contentType as 0.
        composable(
            route = AppRoute.Search.routePattern,
            arguments = listOf(
                navArgument("keyword") {
                    type = NavType.StringType
                    defaultValue = ""
                    nullable = true
                },
                navArgument("tagId") {
                    type = NavType.LongType
                    defaultValue = 0L
                },
                navArgument("tagName") {
                    type = NavType.StringType
                    defaultValue = ""
                    nullable = true
                },
                navArgument("contentType") {
                    type = NavType.IntType
                    defaultValue = 0
                }
            )
        ) {
            searchScreen(navController)
        }

        composable(AppRoute.Profile.route) {
            profileScreen(navController)
        }

        composable(AppRoute.AccountProfile.route) {
            accountProfileScreen(navController)
        }

        composable(AppRoute.MyOrders.route) {
            myOrdersScreen(navController)
        }

        composable(AppRoute.Favorite.route) {
            favoriteScreen(navController)
        }

        composable(AppRoute.PlayHistory.route) {
            playHistoryScreen(navController)
        }

        composable(AppRoute.Playlist.route) {
            playlistScreen(navController)
        }

        // playlistId is required and has no default.
        composable(
            route = AppRoute.PlaylistDetail.route,
            arguments = listOf(navArgument("playlistId") { type = NavType.LongType })
        ) {
            playlistDetailScreen(navController)
        }

        // With no arguments given, SleepAssistant opens with selectMode false and mode "Sleep".
        composable(
            route = AppRoute.SleepAssistant.route,
            arguments = listOf(
                navArgument("selectMode") {
                    type = NavType.BoolType
                    defaultValue = false
                },
                navArgument("mode") {
                    type = NavType.StringType
                    defaultValue = "Sleep"
                }
            )
        ) {
            sleepAssistantScreen(navController)
        }

        composable(AppRoute.SleepRitual.route) {
            sleepRitualScreen(navController)
        }

        composable(AppRoute.SleepRitualSetup.route) {
            sleepRitualSetupScreen(navController)
        }

        // stepIndex defaults to 0, the first step, when the route leaves it out. SleepRitualTimer
        // below uses the same default.
        composable(
            route = AppRoute.SleepRitualFlow.route,
            arguments = listOf(navArgument("stepIndex") {
                type = NavType.IntType
                defaultValue = 0
            })
        ) {
            sleepRitualFlowScreen(navController)
        }

        composable(
            route = AppRoute.SleepRitualTimer.route,
            arguments = listOf(navArgument("stepIndex") {
                type = NavType.IntType
                defaultValue = 0
            })
        ) {
            sleepRitualTimerScreen(navController)
        }

        // patternId defaults to null here, while BreathingSession defaults it to "box".
        composable(
            route = AppRoute.BreathingSetup.route,
            arguments = listOf(navArgument("patternId") {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            })
        ) {
            breathingSetupScreen(navController)
        }

        composable(AppRoute.BreathingGuideSettings.route) {
            breathingGuideSettingsScreen(navController)
        }

        // A session opened without arguments uses pattern "box" for 6 minutes with fromRitual
        // false. The two ritual step indexes default to -1; navigateToRitualBreathing is the
        // helper that sets fromRitual to true and passes real indexes.
        composable(
            route = AppRoute.BreathingSession.route,
            arguments = listOf(
                navArgument("patternId") {
                    type = NavType.StringType
                    defaultValue = "box"
                    nullable = true
                },
                navArgument("durationMinutes") {
                    type = NavType.IntType
                    defaultValue = 6
                },
                navArgument("fromRitual") {
                    type = NavType.BoolType
                    defaultValue = false
                },
                navArgument("ritualStepIndex") {
                    type = NavType.IntType
                    defaultValue = -1
                },
                navArgument("ritualNextStepIndex") {
                    type = NavType.IntType
                    defaultValue = -1
                }
            )
        ) {
            breathingSessionScreen(navController)
        }

        composable(AppRoute.SleepRecordSetup.route) {
            sleepRecordSetupScreen(navController)
        }

        composable(AppRoute.Sleep.route) {
            sleepScreen(navController)
        }

        composable(AppRoute.SleepOptimization.route) {
            sleepOptimizationScreen(navController)
        }

        composable(AppRoute.SleepMonitorSettings.route) {
            sleepMonitorSettingsScreen(navController)
        }

        composable(AppRoute.SleepReportList.route) {
            sleepReportListScreen(navController)
        }

        composable(
            route = AppRoute.SleepReport.route,
            arguments = listOf(navArgument("reportId") { type = NavType.LongType })
        ) {
            sleepReportScreen(navController)
        }

        // type and id are required; playlistId and index default to -1. The transitions given here
        // replace the graph-wide ones whenever the Player is the entering or exiting screen. The
        // lambda `{ it }` offsets by the full height, so the Player rises from the bottom on open
        // and drops down when it is popped. The screen revealed under it takes its own
        // popEnterTransition, which is None because initialState is the Player, an unlisted page.
        composable(
            route = AppRoute.Player.route,
            arguments = listOf(
                navArgument("type") { type = NavType.StringType },
                navArgument("id") { type = NavType.LongType },
                navArgument("playlistId") {
                    type = NavType.LongType
                    defaultValue = -1L
                },
                navArgument("index") {
                    type = NavType.IntType
                    defaultValue = -1
                }
            ),
            enterTransition = {
                slideInVertically(
                    animationSpec = tween(PLAYER_VERTICAL_SLIDE_DURATION_MS)
                ) { it }
            },
            exitTransition = {
                slideOutVertically(
                    animationSpec = tween(PLAYER_VERTICAL_SLIDE_DURATION_MS)
                ) { it }
            },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = {
                slideOutVertically(
                    animationSpec = tween(PLAYER_VERTICAL_SLIDE_DURATION_MS)
                ) { it }
            }
        ) {
            playerScreen(navController)
        }

        composable(
            route = AppRoute.MeditationDetail.route,
            arguments = listOf(navArgument("id") { type = NavType.LongType })
        ) {
            meditationDetailScreen(navController)
        }

        composable(
            route = AppRoute.StoryDetail.route,
            arguments = listOf(navArgument("id") { type = NavType.LongType })
        ) {
            storyDetailScreen(navController)
        }

        // topicId is required; title and subtitle may be left out and then read as "".
        composable(
            route = AppRoute.TopicDetail.route,
            arguments = listOf(
                navArgument("topicId") { type = NavType.LongType },
                navArgument("title") {
                    type = NavType.StringType
                    defaultValue = ""
                    nullable = true
                },
                navArgument("subtitle") {
                    type = NavType.StringType
                    defaultValue = ""
                    nullable = true
                }
            )
        ) {
            topicDetailScreen(navController)
        }

        // bizScene, sectionCode and sectionTitle have no defaults and must be present; only
        // sectionSubTitle is optional.
        composable(
            route = AppRoute.RecommendMore.route,
            arguments = listOf(
                navArgument("bizScene") {
                    type = NavType.StringType
                },
                navArgument("sectionCode") {
                    type = NavType.StringType
                },
                navArgument("sectionTitle") {
                    type = NavType.StringType
                },
                navArgument("sectionSubTitle") {
                    type = NavType.StringType
                    defaultValue = ""
                    nullable = true
                }
            )
        ) {
            recommendMoreScreen(navController)
        }

        composable(AppRoute.MemberPay.route) {
            memberPayScreen(navController)
        }
    }
}

/**
 * Removes SleepRitual and every entry above it before pushing SleepRecordSetup. Back from record
 * setup then skips the whole ritual and returns to the screen below it. launchSingleTop prevents a
 * second copy if SleepRecordSetup is already on top.
 */
internal fun navigateToSleepRecordSetupAfterRitual(navController: NavHostController) {
    navController.navigate(AppRoute.SleepRecordSetup.route) {
        popUpTo(AppRoute.SleepRitual.route) {
            inclusive = true
        }
        launchSingleTop = true
    }
}

/**
 * Same pattern with caller-chosen routes: entries down to and including popUpRoute are dropped and
 * route is pushed, so back skips them.
 */
internal fun navigateReplacing(navController: NavHostController, popUpRoute: String, route: String) {
    navController.navigate(route) {
        popUpTo(popUpRoute) {
            inclusive = true
        }
        launchSingleTop = true
    }
}

/**
 * Builds the timer route for stepIndex. With no popUpRoute it is handed to navigateSingleTop;
 * otherwise it replaces entries down to popUpRoute through navigateReplacing. That lets one ritual
 * step swap in for the previous one instead of piling up on the back stack.
 */
internal fun navigateToRitualTimer(
    navController: NavHostController,
    stepIndex: Int,
    popUpRoute: String? = null
) {
    val route = AppRoute.SleepRitualTimer.createRoute(stepIndex)
    if (popUpRoute == null) {
        navigateSingleTop(navController, route)
    } else {
        navigateReplacing(navController, popUpRoute, route)
    }
}

internal fun navigateToRitualBreathing(
    navController: NavHostController,
    patternId: String,
    durationMinutes: Int,
    ritualStepIndex: Int,
    ritualNextStepIndex: Int,
    popUpRoute: String? = null
) {
    // fromRitual is always true here, which sets it apart from the argument defaults; the step
    // indexes tell the session which ritual step it belongs to and which step follows.
    val route = AppRoute.BreathingSession.createRoute(
        patternId = patternId,
        durationMinutes = durationMinutes,
        fromRitual = true,
        ritualStepIndex = ritualStepIndex,
        ritualNextStepIndex = ritualNextStepIndex
    )
    // Same choice as in navigateToRitualTimer: a null popUpRoute pushes, and any other value
    // replaces.
    if (popUpRoute == null) {
        navigateSingleTop(navController, route)
    } else {
        navigateReplacing(navController, popUpRoute, route)
    }
}

/**
 * Passed positionally, so the order must match TimerBottomSheetColors' constructor parameters.
 * Eleven values are given: nine from SleepImmersiveColors plus plain White and Black.
 */
internal val sleepMonitorTimerSheetColors = TimerBottomSheetColors(
    SleepImmersiveColors.Sheet,
    SleepImmersiveColors.Surface,
    Color.White,
    SleepImmersiveColors.SheetButton,
    SleepImmersiveColors.TextStrong,
    SleepImmersiveColors.TextHint,
    Color.Black,
    SleepImmersiveColors.TextStrong,
    SleepImmersiveColors.SurfaceStrong,
    SleepImmersiveColors.Sheet,
    SleepImmersiveColors.Scrim
)
