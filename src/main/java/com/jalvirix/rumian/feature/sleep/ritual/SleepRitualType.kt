/*
 * Two step kinds; each opens its own screen when reached next.
 */
package com.jalvirix.rumian.feature.sleep.ritual

enum class SleepRitualType {
    TIMER,
    BREATHING
}
