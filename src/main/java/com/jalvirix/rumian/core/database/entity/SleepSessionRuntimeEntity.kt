/*
 * Room entity for the sleep_session_runtime table, holding the runtime state of a sleep session:
 * the active session and its timing, monitoring and playback flags, mode, alarm or nap settings,
 * recommended content, and the cover, audio and mix-track snapshot shown for it.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The key maps to column id and defaults to 1, so every instance built without a key targets the
 * same row; lastActiveTimeMillis defaults to the clock time when the object is created.
 */
@Entity(tableName = "sleep_session_runtime")
data class SleepSessionRuntimeEntity(
    @PrimaryKey @ColumnInfo(name = "id") val key: Int = 1,
    val activeSessionId: Long? = null,
    val sessionStartTimeMillis: Long? = null,
    val lastActiveTimeMillis: Long = System.currentTimeMillis(),

    val monitoringActive: Boolean = false,
    val playbackActive: Boolean = false,
    val audioMonitoringEnabled: Boolean = false,

    val mode: String? = null,

    val alarmEnabled: Boolean = false,
    val alarmHour24: Int? = null,
    val alarmMinute: Int? = null,
    val napMinutes: Int? = null,

    val recommendTargetType: Int? = null,
    val recommendContentId: Long? = null,

    val assistantKind: String? = null,

    val title: String? = null,
    val subtitle: String? = null,
    val cover: String? = null,
    val coverResourceType: String? = null,
    val coverResourceId: Long? = null,
    val coverVersion: Int? = null,
    val audioUrl: String? = null,
    val mixTrackSnapshotJson: String? = null
)
