/*
 * Lists eight lunar phases in cycle order, starting at the new moon.
 */
package com.jalvirix.rumian.feature.home

internal enum class LunarPhase {
    NewMoon,
    WaxingCrescent,
    FirstQuarter,
    WaxingGibbous,
    FullMoon,
    WaningGibbous,
    LastQuarter,
    WaningCrescent,
}
