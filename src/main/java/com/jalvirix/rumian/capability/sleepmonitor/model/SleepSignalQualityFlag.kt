/*
 * Lists conditions a sleep inference can be tagged with, from missing or stale signals to low
 * confidence.
 */
package com.jalvirix.rumian.capability.sleepmonitor.model

enum class SleepSignalQualityFlag {
    MIC_PERMISSION_MISSING,
    AUDIO_SIGNAL_MISSING,
    MOTION_SIGNAL_MISSING,
    STALE_SIGNAL,
    TOO_NOISY_ROOM,
    PHONE_PLACEMENT_WEAK,
    RECENT_PHONE_USAGE,
    RULE_BASED_FALLBACK,
    LOW_CONFIDENCE
}
