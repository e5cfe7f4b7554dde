/*
 * Rebuilds a sleep launch request from a stored runtime session row, copying most fields directly
 * and parsing the two text-encoded enum values.
 */
package com.jalvirix.rumian.capability.playback.session

import com.jalvirix.rumian.core.database.entity.SleepSessionRuntimeEntity
import com.jalvirix.rumian.feature.home.SleepAssistantContentKind
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import com.jalvirix.rumian.feature.home.SleepLaunchRequest

/**
 * Only the exact string "Nap" becomes Nap; any other mode text, including other casing or null,
 * falls back to Sleep.
 */
fun SleepSessionRuntimeEntity.toLaunchRequest(): SleepLaunchRequest {
    // assistantKind stays null when absent, and a name that valueOf cannot match also yields null
    // instead of throwing, because of runCatching.
    return SleepLaunchRequest(
        mode = if (mode == "Nap") SleepLaunchMode.Nap else SleepLaunchMode.Sleep,
        alarmEnabled = alarmEnabled,
        alarmHour24 = alarmHour24,
        alarmMinute = alarmMinute,
        napMinutes = napMinutes,
        recommendTargetType = recommendTargetType,
        recommendContentId = recommendContentId,
        assistantKind = assistantKind?.let { kind -> runCatching { SleepAssistantContentKind.valueOf(kind) }.getOrNull() },
        title = title,
        subtitle = subtitle,
        cover = cover,
        coverResourceType = coverResourceType,
        coverResourceId = coverResourceId,
        coverVersion = coverVersion,
        audioUrl = audioUrl,
        mixTrackSnapshotJson = mixTrackSnapshotJson,
    )
}
