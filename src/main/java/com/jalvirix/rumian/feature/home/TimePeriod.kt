package com.jalvirix.rumian.feature.home

/**
 * Private to this file, so only code here can use these periods.
 */
private enum class TimePeriod {
    Sunrise,
    Morning,
    Noon,
    Afternoon,
    Sunset,
    Evening
}
