package com.jalvirix.rumian.feature.home

/**
 * Only two launch modes, so an exhaustive when needs both.
 */
internal enum class SleepLaunchMode {
    Sleep,
    Nap,
}
