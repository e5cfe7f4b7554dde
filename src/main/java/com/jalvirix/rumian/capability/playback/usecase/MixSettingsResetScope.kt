/*
 * Chooses which mix settings a reset covers: volume, speed, or all.
 */
package com.jalvirix.rumian.capability.playback.usecase

enum class MixSettingsResetScope {
    VOLUME,
    SPEED,
    ALL
}
