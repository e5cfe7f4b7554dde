/*
 * Options that decide how SleepTheme chooses day or night.
 */
package com.jalvirix.rumian.core.ui.theme

enum class SleepThemeMode {
    FollowSystem,
    FollowTime,
    Day,
    Night
}
