/*
 * Bridges AppNavGraph's destinations to their screen classes. Each extension below runs inside a
 * NavHost destination's AnimatedContentScope: it reads the current NavBackStackEntry from
 * LocalViewModelStoreOwner, builds the destination object with the shared NavHostController and
 * invokes it with the scope and entry. The cast in currentBackStackEntry throws ClassCastException
 * where the owner is not a back stack entry, so these functions work only inside a NavHost
 * destination. Nothing is remembered, so each recomposition builds a new destination object.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * The entry NavHost is composing. NavHost provides each destination's entry as its
 * LocalViewModelStoreOwner, which is also what hiltViewModel() scopes to.
 */
@Composable
private fun currentBackStackEntry(): NavBackStackEntry =
    LocalViewModelStoreOwner.current as NavBackStackEntry

// One call per AppNavGraph destination: each builds its destination and opens it with the entry.

@Composable
internal fun AnimatedContentScope.loginScreen(navController: NavHostController) =
    LoginDestination(navController)(this, currentBackStackEntry())

/**
 * LoginRequiredDestination reads and decodes the redirect argument from this entry.
 */
@Composable
internal fun AnimatedContentScope.loginRequiredScreen(navController: NavHostController) =
    LoginRequiredDestination(navController)(this, currentBackStackEntry())

/**
 * Opened from the login screens' user agreement link.
 */
@Composable
internal fun AnimatedContentScope.userAgreementScreen(navController: NavHostController) =
    UserAgreementDestination(navController)(this, currentBackStackEntry())

/**
 * Uses PrivacyPolicyContent, which takes the same scope and entry as the destination classes.
 */
@Composable
internal fun AnimatedContentScope.privacyPolicyScreen(navController: NavHostController) =
    PrivacyPolicyContent(navController)(this, currentBackStackEntry())

/**
 * Rebuilt on each recomposition, like every wrapper here.
 */
@Composable
internal fun AnimatedContentScope.memberServiceAgreementScreen(navController: NavHostController) =
    MemberServiceAgreementDestination(navController)(this, currentBackStackEntry())

/**
 * Home is where LoginRequired falls back for a blank redirect or when guest entry has nothing to
 * pop.
 */
@Composable
internal fun AnimatedContentScope.homeScreen(navController: NavHostController) =
    HomeDestination(navController)(this, currentBackStackEntry())

/**
 * Any route arguments reach AlarmReminderDestination only through this entry.
 */
@Composable
internal fun AnimatedContentScope.alarmReminderScreen(navController: NavHostController) =
    AlarmReminderDestination(navController)(this, currentBackStackEntry())

/**
 * Navigation from Discover goes through the shared controller passed in.
 */
@Composable
internal fun AnimatedContentScope.discoverScreen(navController: NavHostController) =
    DiscoverDestination(navController)(this, currentBackStackEntry())

/**
 * Same controller as every other screen, so its navigations share one back stack.
 */
@Composable
internal fun AnimatedContentScope.searchScreen(navController: NavHostController) =
    SearchDestination(navController)(this, currentBackStackEntry())

/**
 * The scope passed is the NavHost's AnimatedContentScope for this destination's transition.
 */
@Composable
internal fun AnimatedContentScope.profileScreen(navController: NavHostController) =
    ProfileDestination(navController)(this, currentBackStackEntry())

/**
 * The account profile route is served by ProfileDetailDestination.
 */
@Composable
internal fun AnimatedContentScope.accountProfileScreen(navController: NavHostController) =
    ProfileDetailDestination(navController)(this, currentBackStackEntry())

/**
 * The orders route maps to MyOrderDestination.
 */
@Composable
internal fun AnimatedContentScope.myOrdersScreen(navController: NavHostController) =
    MyOrderDestination(navController)(this, currentBackStackEntry())

/**
 * View models created under this entry live as long as the entry stays on the back stack.
 */
@Composable
internal fun AnimatedContentScope.favoriteScreen(navController: NavHostController) =
    FavoriteDestination(navController)(this, currentBackStackEntry())

/**
 * Each call passes the entry NavHost is composing right now.
 */
@Composable
internal fun AnimatedContentScope.playHistoryScreen(navController: NavHostController) =
    PlayHistoryDestination(navController)(this, currentBackStackEntry())

/**
 * The playlist list and its detail are separate wrappers with separate entries.
 */
@Composable
internal fun AnimatedContentScope.playlistScreen(navController: NavHostController) =
    PlaylistDestination(navController)(this, currentBackStackEntry())

/**
 * The detail destination gets its own entry, not the list's.
 */
@Composable
internal fun AnimatedContentScope.playlistDetailScreen(navController: NavHostController) =
    PlaylistDetailDestination(navController)(this, currentBackStackEntry())

/**
 * Same build-and-invoke pattern as the screens above.
 */
@Composable
internal fun AnimatedContentScope.sleepAssistantScreen(navController: NavHostController) =
    SleepAssistantDestination(navController)(this, currentBackStackEntry())

/**
 * The sleep ritual route opens SleepRitualHomeDestination.
 */
@Composable
internal fun AnimatedContentScope.sleepRitualScreen(navController: NavHostController) =
    SleepRitualHomeDestination(navController)(this, currentBackStackEntry())

/**
 * Setup, flow and timer each have their own destination class and entry.
 */
@Composable
internal fun AnimatedContentScope.sleepRitualSetupScreen(navController: NavHostController) =
    SleepRitualSetupDestination(navController)(this, currentBackStackEntry())

/**
 * Gets a fresh destination object on each recomposition.
 */
@Composable
internal fun AnimatedContentScope.sleepRitualFlowScreen(navController: NavHostController) =
    SleepRitualFlowDestination(navController)(this, currentBackStackEntry())

/**
 * Timer destination receives the same controller as the ritual home.
 */
@Composable
internal fun AnimatedContentScope.sleepRitualTimerScreen(navController: NavHostController) =
    SleepRitualTimerDestination(navController)(this, currentBackStackEntry())

/**
 * Breathing setup, guide settings and session are three separate routes.
 */
@Composable
internal fun AnimatedContentScope.breathingSetupScreen(navController: NavHostController) =
    BreathingSetupDestination(navController)(this, currentBackStackEntry())

/**
 * Invoked with this destination's scope and entry like the others.
 */
@Composable
internal fun AnimatedContentScope.breathingGuideSettingsScreen(navController: NavHostController) =
    BreathingGuideSettingsDestination(navController)(this, currentBackStackEntry())

/**
 * The session screen's entry is distinct from the setup screen's.
 */
@Composable
internal fun AnimatedContentScope.breathingSessionScreen(navController: NavHostController) =
    BreathingSessionDestination(navController)(this, currentBackStackEntry())

/**
 * Sleep record setup uses its own destination class.
 */
@Composable
internal fun AnimatedContentScope.sleepRecordSetupScreen(navController: NavHostController) =
    SleepRecordSetupDestination(navController)(this, currentBackStackEntry())

/**
 * The sleep route opens SleepRouteContent, a Content-named class used like a destination.
 */
@Composable
internal fun AnimatedContentScope.sleepScreen(navController: NavHostController) =
    SleepRouteContent(navController)(this, currentBackStackEntry())

/**
 * Sleep optimization is served by SleepOptimizationContent.
 */
@Composable
internal fun AnimatedContentScope.sleepOptimizationScreen(navController: NavHostController) =
    SleepOptimizationContent(navController)(this, currentBackStackEntry())

/**
 * Monitor settings are served by SleepMonitorSettingsContent.
 */
@Composable
internal fun AnimatedContentScope.sleepMonitorSettingsScreen(navController: NavHostController) =
    SleepMonitorSettingsContent(navController)(this, currentBackStackEntry())

/**
 * The report list and a single report are separate routes with separate entries.
 */
@Composable
internal fun AnimatedContentScope.sleepReportListScreen(navController: NavHostController) =
    SleepReportListContent(navController)(this, currentBackStackEntry())

/**
 * SleepReportContent receives the entry of the report route being composed.
 */
@Composable
internal fun AnimatedContentScope.sleepReportScreen(navController: NavHostController) =
    SleepReportContent(navController)(this, currentBackStackEntry())

/**
 * The player screen is opened like any other destination here.
 */
@Composable
internal fun AnimatedContentScope.playerScreen(navController: NavHostController) =
    PlayerDestination(navController)(this, currentBackStackEntry())

/**
 * Meditation and story details use separate destination classes.
 */
@Composable
internal fun AnimatedContentScope.meditationDetailScreen(navController: NavHostController) =
    MeditationDetailDestination(navController)(this, currentBackStackEntry())

/**
 * Story detail gets its own entry and a new destination object.
 */
@Composable
internal fun AnimatedContentScope.storyDetailScreen(navController: NavHostController) =
    StoryDetailDestination(navController)(this, currentBackStackEntry())

/**
 * Topic detail follows the same pattern.
 */
@Composable
internal fun AnimatedContentScope.topicDetailScreen(navController: NavHostController) =
    TopicDetailDestination(navController)(this, currentBackStackEntry())

/**
 * Recommend-more uses RecommendMoreDestination with the shared controller.
 */
@Composable
internal fun AnimatedContentScope.recommendMoreScreen(navController: NavHostController) =
    RecommendMoreDestination(navController)(this, currentBackStackEntry())

/**
 * The member pay route is served by AuthGateDestination.
 */
@Composable
internal fun AnimatedContentScope.memberPayScreen(navController: NavHostController) =
    AuthGateDestination(navController)(this, currentBackStackEntry())
