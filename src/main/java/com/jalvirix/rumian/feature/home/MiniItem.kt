/*
 * Enumerates five mini entries: sleep, nap, flow, bedtime ritual and breathwork.
 */
package com.jalvirix.rumian.feature.home

enum class MiniItem {
    Sleep,
    Nap,
    Flow,
    BedtimeRitual,
    Breathwork,
}
