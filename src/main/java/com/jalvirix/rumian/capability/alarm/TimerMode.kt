/*
 * Names the four timer kinds that TimerUiState branches on.
 */
package com.jalvirix.rumian.capability.alarm

enum class TimerMode {
    OFF,
    COUNTDOWN,
    EPISODE_COUNT,
    SMART_SLEEP,
}
