/*
 * Defines the Room table row for one item played during a sleep session, holding cached display
 * fields, up to three numbered sound slots, and timing counters. Each row belongs to a parent
 * session row and is removed automatically when that session is deleted.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on sessionId, itemKey and firstStartMillis allows one item to recur within a
 * session only with distinct start times; repeating all three values violates the constraint.
 */
@Entity(
    tableName = "sleep_session_play_records",
    foreignKeys = [
        ForeignKey(
            entity = SleepSessionEntity::class,
            parentColumns = ["id"],
            childColumns = ["sessionId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [
        Index(value = ["sessionId", "itemKey", "firstStartMillis"], unique = true),
        Index(value = ["sessionId"]),
        Index(value = ["targetType", "targetId"]),
    ],
)
/**
 * An id of 0 lets Room assign the key on insert; the timestamps default to the clock when the
 * object is built, not when it is stored.
 */
data class SleepSessionPlayRecordEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val sessionId: Long,
    val itemKey: String,
    val targetType: Int,
    val targetId: Long? = null,
    val contentType: Int? = null,
    val title: String,
    val subtitle: String? = null,
    val cover: String? = null,
    val brief: String? = null,
    val mixKey: String? = null,
    val iconCode1: String? = null,
    val iconCode2: String? = null,
    val iconCode3: String? = null,
    val colorHex1: String? = null,
    val colorHex2: String? = null,
    val colorHex3: String? = null,
    val soundName1: String? = null,
    val soundName2: String? = null,
    val soundName3: String? = null,
    val sound1Id: Long? = null,
    val sound1Volume: Int? = null,
    val sound2Id: Long? = null,
    val sound2Volume: Int? = null,
    val sound3Id: Long? = null,
    val sound3Volume: Int? = null,
    val durationSec: Int? = null,
    val lastProgressSec: Int? = null,
    val firstStartMillis: Long,
    val lastSeenMillis: Long,
    val activeStartMillis: Long? = null,
    val totalPlayMs: Long = 0,
    val playCount: Int = 1,
    val createdAtMillis: Long = System.currentTimeMillis(),
    val updatedAtMillis: Long = System.currentTimeMillis(),
)
