/*
 * The four policies themePolicy picks per route for toThemeMode.
 */
package com.jalvirix.rumian.app.navigation

enum class RouteThemePolicy {
    Adaptive,
    FixedDay,
    FixedNight,
    ContentDriven,
}
