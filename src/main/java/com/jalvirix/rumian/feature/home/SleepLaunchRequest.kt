/*
 * Holds the settings for starting a sleep session: a mode and alarm flag, plus optional alarm
 * time, nap length, recommended content, cover and audio fields.
 */
package com.jalvirix.rumian.feature.home

/**
 * Every field but mode and alarmEnabled defaults to null, so callers set only what applies.
 */
data class SleepLaunchRequest(
    val mode: SleepLaunchMode,
    val alarmEnabled: Boolean,
    val alarmHour24: Int? = null,
    val alarmMinute: Int? = null,
    val napMinutes: Int? = null,
    val recommendId: Long? = null,
    val recommendTargetType: Int? = null,
    val recommendContentId: Long? = null,
    val assistantKind: SleepAssistantContentKind? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val cover: String? = null,
    val coverResourceType: String? = null,
    val coverResourceId: Long? = null,
    val coverVersion: Int? = null,
    val audioUrl: String? = null,
    val mixTrackSnapshotJson: String? = null
)
