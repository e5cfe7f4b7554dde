/*
 * Enumerates the two launch modes, Sleep and Nap, as distinct constants.
 */
package com.jalvirix.rumian.feature.home

enum class SleepLaunchMode {
    Sleep,
    Nap,
}
