/*
 * Defines a Room table that caches play-history entries per user, with almost every descriptive
 * field nullable. Up to three sounds are stored as flat numbered columns, each with a name, icon
 * code, id and volume.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The key is the pair userId and id, so one history id can repeat across users. historyId and
 * sortTime are stored as columns id and playedAtMs, and SQL must use those names. Both time
 * defaults read the clock when the object is built.
 */
@Entity(tableName = "play_history_cache", primaryKeys = ["userId", "id"])
data class PlayHistoryCacheEntity(
    val userId: Long,
    @ColumnInfo(name = "id") val historyId: Long,
    val targetType: Int,
    val targetId: Long? = null,
    val contentType: Int? = null,
    val title: String? = null,
    val cover: String? = null,
    val brief: String? = null,
    val durationSec: Int? = null,
    val lastProgressSec: Int? = null,
    val playCount: Int? = null,
    val lastPlayTime: String? = null,
    val mixKey: String? = null,
    val backgroundColor: String? = null,
    val iconCode1: String? = null,
    val iconCode2: String? = null,
    val iconCode3: String? = null,
    val soundName1: String? = null,
    val soundName2: String? = null,
    val soundName3: String? = null,
    val sound1Id: Long? = null,
    val sound1Volume: Int? = null,
    val sound2Id: Long? = null,
    val sound2Volume: Int? = null,
    val sound3Id: Long? = null,
    val sound3Volume: Int? = null,
    @ColumnInfo(name = "playedAtMs") val sortTime: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
)
