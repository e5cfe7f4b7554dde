/*
 * Six periods of the day; declaration order sets ordinals, Sunrise 0 through Evening 5.
 */
package com.jalvirix.rumian.feature.home

internal enum class TimePeriod {
    Sunrise,
    Morning,
    Noon,
    Afternoon,
    Sunset,
    Evening
}
