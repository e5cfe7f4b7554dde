/*
 * Classifies a navigation route into a RouteThemePolicy and maps that policy to a SleepThemeMode.
 * themePolicy strips the query part of the route, then checks it against three fixed lists of
 * AppRoute values in turn. The private predicates hold those lists, and toThemeMode converts the
 * chosen policy.
 */
@file:JvmName("RouteThemePolicyKt")

package com.jalvirix.rumian.app.navigation

import com.jalvirix.rumian.core.ui.theme.SleepThemeMode

fun String?.themePolicy(): RouteThemePolicy {
    val baseRoute = this.routeBase()
    // A null or blank route gets Adaptive, not FixedDay.
    if (baseRoute.isBlank()) return RouteThemePolicy.Adaptive

    // The first match wins in this order, so a route in the fixed-night list stays night even if
    // another list also names it. A route in none of the lists gets FixedDay.
    return when {
        isFixedNightRoute(baseRoute) -> RouteThemePolicy.FixedNight
        isContentDrivenRoute(baseRoute) -> RouteThemePolicy.ContentDriven
        isAdaptiveRoute(baseRoute) -> RouteThemePolicy.Adaptive
        else -> RouteThemePolicy.FixedDay
    }
}

fun RouteThemePolicy.toThemeMode(): SleepThemeMode {
    return when (this) {
        RouteThemePolicy.Adaptive -> SleepThemeMode.FollowTime
        RouteThemePolicy.FixedNight -> SleepThemeMode.Night
        // ContentDriven yields Day here, the same as FixedDay, while Adaptive follows the time.
        RouteThemePolicy.FixedDay,
        RouteThemePolicy.ContentDriven -> SleepThemeMode.Day
    }
}

private fun isAdaptiveRoute(route: String): Boolean {
    // Route patterns that carry a query part are reduced with routeBase so they can equal the
    // already stripped input; the others are compared as declared.
    return route == AppRoute.Login.route ||
            route == AppRoute.LoginRequired.route.routeBase() ||
            route == AppRoute.Home.route ||
            route == AppRoute.Discover.route ||
            route == AppRoute.Search.route ||
            route == AppRoute.Profile.route ||
            route == AppRoute.AccountProfile.route ||
            route == AppRoute.Favorite.route ||
            route == AppRoute.PlayHistory.route ||
            route == AppRoute.Playlist.route ||
            route == AppRoute.MyOrders.route ||
            route == AppRoute.AlarmReminder.route ||
            route == AppRoute.UserAgreement.route ||
            route == AppRoute.PrivacyPolicy.route ||
            route == AppRoute.MemberServiceAgreement.route ||
            route == AppRoute.SleepOptimization.route ||
            route == AppRoute.PlaylistDetail.route.routeBase() ||
            route == AppRoute.TopicDetail.route.routeBase() ||
            route == AppRoute.RecommendMore.route.routeBase()
}

private fun isFixedNightRoute(route: String): Boolean {
    // MemberPay sits alongside the sleep screens, so it also gets the night theme.
    return route == AppRoute.Sleep.route ||
            route == AppRoute.SleepRecordSetup.route ||
            route == AppRoute.SleepMonitorSettings.route ||
            route == AppRoute.SleepAssistant.route.routeBase() ||
            route == AppRoute.SleepRitual.route ||
            route == AppRoute.SleepRitualFlow.route.routeBase() ||
            route == AppRoute.SleepRitualSetup.route ||
            route == AppRoute.SleepRitualTimer.route.routeBase() ||
            route == AppRoute.MemberPay.route ||
            route == AppRoute.SleepReportList.route ||
            route == AppRoute.SleepReport.route.routeBase()
}

private fun isContentDrivenRoute(route: String): Boolean {
    return route == AppRoute.Player.route.routeBase() ||
            route == AppRoute.MeditationDetail.route.routeBase() ||
            route == AppRoute.BreathingSetup.route.routeBase() ||
            route == AppRoute.BreathingSession.route.routeBase() ||
            route == AppRoute.StoryDetail.route.routeBase()
}
