/*
 * Three power levels for monitoring, ordered from low to high attention.
 */
package com.jalvirix.rumian.capability.sleepmonitor.model

enum class MonitorPowerMode {
    LOW_POWER,
    NORMAL,
    HIGH_ATTENTION,
}
