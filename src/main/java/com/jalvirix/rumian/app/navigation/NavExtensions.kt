/*
 * Small helpers around NavController that compare destinations by their route base, the part
 * before any query string. Route strings are trimmed and pushed with launchSingleTop, so
 * navigating again to the current top entry adds no duplicate. Top-level switches pop back to Home
 * and save the state of what is removed.
 */
package com.jalvirix.rumian.app.navigation

import androidx.navigation.NavController
import androidx.navigation.NavHostController

/**
 * Null gives an empty string; for example " a?x=1" becomes " a" and then "a".
 */
fun String?.routeBase(): String = this?.substringBefore("?")?.trim().orEmpty()

/** The same, in the plain-call form the graph's transition checks use. */
@JvmName("routeBaseOf")
internal fun routeBase(route: String?): String = route.routeBase()

fun NavController.navigateSingleTop(route: String) {
    val normalized = route.trim()
    // A blank route is dropped instead of being passed to navigate.
    if (normalized.isBlank()) return
    navigate(normalized) {
        launchSingleTop = true
    }
}

/** The same, in the plain-call form the ritual and sleep destinations use. */
@JvmName("navigateSingleTopWith")
internal fun navigateSingleTop(navController: NavController, route: String) {
    navController.navigateSingleTop(route)
}

fun NavController.navigateToLoginRequired(redirectRoute: String) {
    navigateSingleTop(AppRoute.LoginRequired.createRoute(redirectRoute))
}

fun NavHostController.navigateToTopLevel(route: AppRoute) {
    val targetBase = route.route.routeBase()
    val currentBase = currentDestination?.route.routeBase()
    // Already on this destination, with query arguments ignored, so nothing is done.
    if (currentBase == targetBase) {
        return
    }

    if (route == AppRoute.Home) {
        navigate(AppRoute.Home.route) {
            popUpTo(AppRoute.Home.route) {
                saveState = true
            }
            launchSingleTop = true
            // Home is shown fresh instead of restored, while the branch below restores state saved
            // when that destination was popped earlier.
            restoreState = false
        }
        return
    }

    navigate(route.route) {
        popUpTo(AppRoute.Home.route) {
            saveState = true
        }
        launchSingleTop = true
        restoreState = true
    }
}

fun NavController.navigateToRecommendedContent(
    contentType: Int,
    contentId: Long,
    parentContentType: Int? = null,
): Boolean {
    // Non-positive ids and unmapped content types return false; true means a navigation was
    // issued.
    if (contentId <= 0L) {
        return false
    }

    val route = when (contentType) {
        1 -> AppRoute.Player.createRoute("mix", contentId)
        2 -> AppRoute.MeditationDetail.createRoute(contentId)
        3 -> AppRoute.StoryDetail.createRoute(contentId)
        4 -> {
            // A null or any parent type other than 2 plays as meditation.
            val playType = when (parentContentType) {
                2 -> "story"
                else -> "meditation"
            }
            AppRoute.Player.createRoute(playType, contentId)
        }
        else -> null
    }

    if (route == null) {
        return false
    }

    navigateSingleTop(route)
    return true
}
